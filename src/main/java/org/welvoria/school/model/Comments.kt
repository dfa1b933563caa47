package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A comment on a tile; nothing stores one yet. */
@Entity(tableName = "comments")
class Comments {
    @PrimaryKey
    var id: Int = 0
}
