package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Extra details of a gallery tile. */
@Entity(tableName = "tile_details")
class TileDetails {
    @PrimaryKey
    var serverId: Int = 0
}
