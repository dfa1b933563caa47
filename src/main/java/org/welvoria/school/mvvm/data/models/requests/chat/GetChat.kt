package org.welvoria.school.mvvm.data.models.requests.chat

/** A stored chat as sent to the server when asking for changes: its id and last known message. */
data class GetChat(var id: Int = 0, var lastMessageDate: String = "", var unReadCount: Int = 0)
