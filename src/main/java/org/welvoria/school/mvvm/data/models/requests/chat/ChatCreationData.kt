/*
 * Mutable data carrier describing a chat to open, for one user or a group.
 */
package org.welvoria.school.mvvm.data.models.requests.chat

import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData

/**
 * Defaults describe a private chat with a null chat id and no group event data.
 */
data class ChatCreationData(
    var userId: Int = 0,
    var chatId: Int? = null,
    var groupChatId: String = "",
    var lastName: String = "",
    var firstName: String = "",
    var pic: String = "",
    var chatType: ForumType = ForumType.PRIVATE,
    var groupChatEventData: GroupChatEventData? = null,
    var mobile: String = ""
)
