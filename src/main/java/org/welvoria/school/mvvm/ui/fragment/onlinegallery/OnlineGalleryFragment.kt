/*
 * Opens a gallery for one tile. newInstance stores the tile's serverId, and onViewCreated reads
 * that tile's child tiles from the database on the IO dispatcher. It then places a GalleryFragment
 * built from them into the container.
 */
package org.welvoria.school.mvvm.ui.fragment.onlinegallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.onlineGallery.OnlineGalleryEventData

/** "Gallery" tile: the tile's pictures (its child tiles) shown by GalleryFragment. */
class OnlineGalleryFragment : BaseFragment() {
    companion object {
        fun newInstance(tile: TileAdapterModel, data: OnlineGalleryEventData?): OnlineGalleryFragment {
            val fragment = OnlineGalleryFragment()
            fragment.arguments = Bundle().apply { putInt("serverId", tile.serverId) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_online_gallery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val serverId = requireArguments().getInt("serverId")
        // The coroutine belongs to the view's lifecycle, so it is cancelled if the view is
        // destroyed before the query returns. After withContext it is back on the main thread,
        // where the fragment transaction runs.
        viewLifecycleOwner.lifecycleScope.launch {
            val pictures = withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.getTilesByParentId(serverId) }
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_online_gallery, GalleryFragment.newInstance(pictures))
                .commit()
        }
    }
}
