package org.welvoria.school.mvvm.data.models.local.survey

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A survey and whether it was done. */
@Entity(tableName = "survey")
class Survey {
    @PrimaryKey
    var id: Int = 0
    var isDone: Boolean = false
}
