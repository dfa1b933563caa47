/*
 * Toggles the bookmark row for the page currently shown in the main view model; it is a suspend
 * extension, so it must be called from a coroutine.
 */
package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.controller.MApp
import org.welvoria.school.model.BookmarkTiles

internal suspend fun MainActivitySetBookmarkState.updateBookmarkState() {
    val mDb = MApp.database!!.fullTilesDao
    // When bookState is false a row is inserted, and when it is true the row is deleted; the page
    // id must parse as an Int.
    if (!bookState) {
        mDb.insertBookmark(BookmarkTiles(activity.mainViewModel.pageId.toInt()))
    }else {
        mDb.deleteBookmark(BookmarkTiles(activity.mainViewModel.pageId.toInt()))
    }
}
