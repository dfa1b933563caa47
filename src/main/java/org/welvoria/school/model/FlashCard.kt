package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A flash card set; nothing stores one yet. */
@Entity(tableName = "flash_card")
class FlashCard {
    @PrimaryKey
    var id: Int = 0
}
