package org.welvoria.school.mvvm.data.models.requests.chat

/** Asks for the messages of chat id after (direction 1) or before (0) fromMessageId. */
data class GetChatMessage(var id: Int = 0, var direction: Int = 0, var fromMessageId: Int = 0)
