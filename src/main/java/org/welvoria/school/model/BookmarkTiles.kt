package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A bookmarked page, by the server id of its tile. */
@Entity(tableName = "bookmark_tiles")
data class BookmarkTiles(@PrimaryKey var server_Id: Int = 0)
