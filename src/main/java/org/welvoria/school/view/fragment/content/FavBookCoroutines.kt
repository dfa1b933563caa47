package org.welvoria.school.view.fragment.content

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp

/** Loads the liked tiles from the local database, then shows them. */
fun FavFragment.getFavCoroutine(): suspend CoroutineScope.() -> Unit = {
    favTilesList = withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.getLikedTiles() }
    initAdapter()
}

/** Loads the bookmarked tiles from the local database, then shows them. */
fun BookFragment.getFavCoroutine(): suspend CoroutineScope.() -> Unit = {
    bookTilesList = withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.getBookmarkedTiles() }
    initAdapter()
}
