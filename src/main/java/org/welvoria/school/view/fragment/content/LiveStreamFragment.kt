package org.welvoria.school.view.fragment.content

import android.os.Bundle
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment

/** Live stream of a tile: its address (eventData) played by the video player. */
class LiveStreamFragment : VideoFragment() {
    companion object {
        fun newInstance(tile: TileAdapterModel, eventData: String?): LiveStreamFragment {
            val fragment = LiveStreamFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("tileData", tile)
                // Anything but an address (a JSON file entry) falls back to the tile's FileName.
                if (eventData != null && eventData.trim().startsWith("http")) putString("videoUrl", eventData.trim())
            }
            return fragment
        }
    }
}
