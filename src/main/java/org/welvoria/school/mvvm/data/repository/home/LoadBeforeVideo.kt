package org.welvoria.school.mvvm.data.repository.home

import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel

// Copies the stored "before video" of the tile into the adapter model.
suspend fun loadBeforeVideo(
    objectTile: TileAdapterModel) {
    // This throws if MApp.database is still null.
    val dao = MApp.database!!.fullTilesDao
    val fullTiles = dao.get(objectTile.serverId)
    // If no row is stored for serverId, the model is left unchanged.
    if (fullTiles != null) {
        objectTile.setBeforeVideo(fullTiles.beforeVideo)
    }
}
