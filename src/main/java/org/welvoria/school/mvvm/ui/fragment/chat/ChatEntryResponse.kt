package org.welvoria.school.mvvm.ui.fragment.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/** Answer to the chat list request: the user's chats ("data"). */
data class ChatEntryResponse(@SerializedName("data") var chatEntryData: List<ChatEntry>? = null) : BaseResponses()
