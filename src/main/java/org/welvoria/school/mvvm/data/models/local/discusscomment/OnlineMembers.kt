package org.welvoria.school.mvvm.data.models.local.discusscomment

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A member online in a forum, as the hub sends it. */
@Entity(tableName = "online_members")
class OnlineMembers {
    @PrimaryKey
    var id: Int = 0
}
