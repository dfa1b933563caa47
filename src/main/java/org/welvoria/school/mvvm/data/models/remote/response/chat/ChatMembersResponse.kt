/*
 * Server answer with the chat members under the JSON key "data", plus the base result and message;
 * the list is null when absent.
 */
package org.welvoria.school.mvvm.data.models.remote.response.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class ChatMembersResponse(@SerializedName("data") var mChatMembers: List<MChatMember>? = null) : BaseResponses()
