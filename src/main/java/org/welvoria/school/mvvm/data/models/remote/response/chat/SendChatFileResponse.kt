package org.welvoria.school.mvvm.data.models.remote.response.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/** The answer to a sent chat file: its delivery (the extraId sent as localKey, and the server's message id). */
data class SendChatFileResponse(@SerializedName("data") var delivery: DeliveryChatMessageResponse? = null) : BaseResponses()
