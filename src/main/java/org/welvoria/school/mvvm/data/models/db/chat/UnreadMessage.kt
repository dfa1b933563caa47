package org.welvoria.school.mvvm.data.models.db.chat

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Count of unseen messages per chat, kept by MChatDao.resetUnreadMessageEntity. */
@Entity(tableName = "unread_message")
class UnreadMessage {
    @PrimaryKey
    var chatId: Int = 0
    var senderId: Int? = null
    @ColumnInfo(name = "unread_count")
    var unreadCount: Int = 0
}
