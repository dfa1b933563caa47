/*
 * Opens a gallery screen for a tile. The tile's child tiles are fetched on the IO dispatcher.
 * Then, back on the main dispatcher, the activity's header, pageId and page history are updated, a
 * GalleryFragment holding those tiles is pushed, and the action bar state is refreshed.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getTilesByParentId
import org.welvoria.school.controller.extention.transaction
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.fragment.onlinegallery.GalleryFragment

class OpenGalleryAction(private val activity: MainActivity, private val itemEvent: TileAdapterModel) : () -> Unit {
    override fun invoke() {openGallery()
    }

    private fun openGallery() {
        GlobalScope.launch(Dispatchers.Main) {
            // The tile's serverId is passed as the parent id, and the lookup runs off the main
            // thread.
            val tiles = withContext(Dispatchers.IO) { getTilesByParentId(itemEvent.serverId) }
            Log.d("GalleryItem",itemEvent.serverId.toString())
            // Loaded on the IO dispatcher but not used further
            val transactions = withContext(Dispatchers.IO) {
                transaction
            }
            // The activity may have finished while the IO work ran. Returning here skips every
            // later update to it.
            if (activity.isFinishing || activity.isDestroyed) return@launch
            activity.headerTitle = itemEvent.title
            activity.mainViewModel.pageId = itemEvent.serverId.toString()
            MApp.dataParser.pageHistory!!.add(
                createTileForHistory(
                    itemEvent.title,
                    itemEvent.serverId
                )
            )
            activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                GalleryFragment.newInstance(
                    tiles
                )
            )
            // Runs last, after the header title and pageId are set and the fragment is pushed.
            activity.setActionBarState()
        }
    }
}
