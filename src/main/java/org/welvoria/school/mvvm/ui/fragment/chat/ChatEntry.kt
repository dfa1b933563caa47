package org.welvoria.school.mvvm.ui.fragment.chat

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A chat of the user as the chat list answer carries it. */
@Entity(tableName = "chat_entries")
class ChatEntry {
    @PrimaryKey
    var id: Int = 0
}
