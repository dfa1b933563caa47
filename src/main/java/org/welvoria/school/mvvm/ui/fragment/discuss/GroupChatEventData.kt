package org.welvoria.school.mvvm.ui.fragment.discuss

/** A group chat tile's event data (JSON): the group the tile opens; sent as is to create or join it. */
data class GroupChatEventData(var groupChatId: String = "", var title: String = "")
