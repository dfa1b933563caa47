package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A click or view log of a tile, kept until it is sent. */
@Entity(tableName = "log_tiles")
class LogTiles {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var tileId: Int = 0
    var type: String = ""
}
