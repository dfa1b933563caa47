/*
 * Opens the page for a tapped tile, or returns to the root when the tile's server id is 0. It
 * first shows the tile's pre-roll video or hides the video sheet, then sets the header title and
 * the view model's pageId. For a non-root page, a coroutine looks up the full tile on the IO
 * dispatcher and records it in the shared page history. Back on the main thread, it pushes a
 * HomeFragment tagged with the server id.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.text.TextUtils
import android.view.View

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getTileById
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment

class ItemEventClick(
    private val activity: MainActivity,
    private val itemEvent: TileAdapterModel
) : () -> Unit {

    override fun invoke() {

        if (TextUtils.isEmpty(itemEvent.beforeVideo))
            activity.findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
        else
            activity.runBeforeVideo(itemEvent)


        activity.setHeaderTitle(itemEvent.title)
        activity.mainViewModel.pageId = itemEvent.serverId.toString()

        // The pageId comparison uses the string form, so a server id of 0 yields "0" and takes the
        // clearing branch.
        if (activity.mainViewModel.pageId != "0") {

            GlobalScope.launch(Dispatchers.Main) {
                var fullTile: FullTiles? = null
                withContext(Dispatchers.IO) {
                    // When pageHistory is null, nothing is recorded, but the fragment is still
                    // pushed.
                    if (MApp.dataParser.pageHistory != null) {

                        fullTile = getTileById(itemEvent.serverId)
                        // A found tile with a non-zero server id is added only when no entry in
                        // the history already has the same server id.
                        if (fullTile != null && fullTile?.serverId != 0) {
                            // add the tile only if it is not already in the history
                            var isEmpty = true
                            for (tiles in MApp.dataParser.pageHistory!!) {
                                if (itemEvent.serverId == tiles.serverId) {
                                    isEmpty = false
                                    break
                                }
                            }
                            if (isEmpty) {
                                if (!itemEvent.title.isNullOrEmpty())
                                    // A non-empty title on the tapped item replaces the stored
                                    // tile's title.
                                    fullTile!!.title = itemEvent.title
                                MApp.dataParser.pageHistory!!.add(fullTile!!)
                            }

                        } else {
                            // When no usable tile is found, a minimal tile is built from the
                            // item's own fields. It is added without the duplicate check above.
                            fullTile = FullTiles()
                            fullTile!!.serverId = itemEvent.serverId
                            fullTile!!.title = itemEvent.title
                            fullTile!!.event = itemEvent.event
                            fullTile!!.eventData = itemEvent.eventData

                            MApp.dataParser.pageHistory!!.add(fullTile!!)

                        }

                    }
                }
                // The tag is "serverId" followed by the id, e.g. server id 42 gives "serverId42".
                // baseSettings must already hold a value, or the !! throws.
                activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(activity.mainViewModel.baseSettings.value!!),
                    null,
                    "serverId${itemEvent.serverId}"
                )
            }
        } else {
            // This branch requires pageHistory to be non-null.
            MApp.dataParser.pageHistory!!.clear()
            activity.mainViewModel.fragNavController?.clearStack()
        }


    }
}
