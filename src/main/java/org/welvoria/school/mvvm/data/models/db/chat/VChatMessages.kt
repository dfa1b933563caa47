package org.welvoria.school.mvvm.data.models.db.chat

import androidx.room.ColumnInfo

/** A message row joined with its sender (`message.*, user.*`). */
data class VChatMessages(
    var id: Int = 0,
    var chatId: Int = 0,
    var senderId: Int = 0,
    var messageType: Int = 0,
    var content: String = "",
    var sendStatus: String? = null,
    var sendDate: String = "",
    var replyId: Int = 0,
    var replayText: String = "",
    var replyName: String = "",
    var localPath: String = "",
    var localKey: String? = null,
    var extraId: String? = null,
    var extraTitle: String = "",
    var extra: Long = 0,
    @ColumnInfo(name = "lastName") var senderName: String = "",
    @ColumnInfo(name = "pic") var senderPic: String = "",
    var isOnline: Boolean? = null
)
