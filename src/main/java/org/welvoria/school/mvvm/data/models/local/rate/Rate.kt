package org.welvoria.school.mvvm.data.models.local.rate

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A rating of a tile: the value and comment given. */
@Entity(tableName = "rate")
class Rate {
    @PrimaryKey
    var rateId: String = ""
    var rateValue: Float = 0f
    var comment: String = ""
}
