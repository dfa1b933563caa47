/*
 * Server answer with the chat messages under the JSON key "data", plus the base result and
 * message; the list is null when absent.
 */
package org.welvoria.school.mvvm.data.models.remote.response.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class ChatMessagesResponse(@SerializedName("data") var mChatMessages: List<MChatMessage>? = null) : BaseResponses()
