package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A user group; nothing stores one yet. */
@Entity(tableName = "groups_table")
class Groups {
    @PrimaryKey
    var id: Int = 0
}
