package org.welvoria.school.mvvm.data.models.remote.response.chat

/**
 * The server's receipt for one sent message: its server id for the local key.
 */
data class DeliveryChatMessageResponse(var messageType: Int = 0, var localKey: String = "", var messageId: Int = 0)
