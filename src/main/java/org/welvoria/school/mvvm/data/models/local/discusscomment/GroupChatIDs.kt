package org.welvoria.school.mvvm.data.models.local.discusscomment

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The forum id a group chat key belongs to. */
@Entity(tableName = "group_chat_ids")
data class GroupChatIDs(
    @PrimaryKey @ColumnInfo(name = "groupKey") var groupChatId: String = "",
    var forumId: Int = 0
)
