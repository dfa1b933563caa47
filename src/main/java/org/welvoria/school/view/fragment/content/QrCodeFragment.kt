package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment

/**
 * QR code page of a tile (opened after the camera permission): the camera preview and the tile
 * id. Reading the code is a device job and is not rebuilt here.
 */
class QrCodeFragment : BaseFragment() {
    companion object {
        fun newInstance(tileId: String): QrCodeFragment {
            val fragment = QrCodeFragment()
            fragment.arguments = Bundle().apply { putString("tileId", tileId) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_qr_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_qr_tile_id).text = requireArguments().getString("tileId")
    }
}
