package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A forum the user takes part in; nothing stores one yet. */
@Entity(tableName = "discuss")
class Discuss {
    @PrimaryKey
    var id: Int = 0
}
