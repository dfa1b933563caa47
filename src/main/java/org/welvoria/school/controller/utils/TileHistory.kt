package org.welvoria.school.controller.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.FullTiles

/** The page-history entry (title and tile id) that back navigation and the header read. */
fun createTileForHistory(title: String?, serverId: Int = 0): FullTiles {
    val tile = FullTiles()
    tile.title = title ?: ""
    tile.serverId = serverId
    return tile
}

@JvmName("createTileForHistoryOf")
fun String?.createTileForHistory(serverId: Int): FullTiles = createTileForHistory(this, serverId)

/** Stores tiles that arrived from the server (see SignalRWebSocket). */
fun List<FullTiles>.insertTilesDataToDB() {
    val tiles = this
    GlobalScope.launch(Dispatchers.IO) { MApp.database?.fullTilesDao?.insertTiles(tiles) }
}
