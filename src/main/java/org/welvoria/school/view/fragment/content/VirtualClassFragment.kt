package org.welvoria.school.view.fragment.content

import org.welvoria.school.model.TileAdapterModel

/** Virtual class page of a "Link" tile: the same camera/microphone web page as a video call. */
class VirtualClassFragment : WebRTCFragment() {
    companion object {
        fun newInstance(tile: TileAdapterModel): VirtualClassFragment =
            VirtualClassFragment().apply { arguments = WebRTCFragment.pageArgs(tile) }
    }
}
