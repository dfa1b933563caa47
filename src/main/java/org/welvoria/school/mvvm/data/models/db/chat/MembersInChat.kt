package org.welvoria.school.mvvm.data.models.db.chat

import androidx.room.Entity

/** Which member takes part in which chat. */
@Entity(tableName = "members_in_chat", primaryKeys = ["chatId", "memberId"])
class MembersInChat {
    var chatId: Int = 0
    var memberId: Int = 0
}
