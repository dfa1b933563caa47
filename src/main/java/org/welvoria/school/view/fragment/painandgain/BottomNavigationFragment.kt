/*
 * Inflates the bottom navigation bar and gives each of its five image buttons a click handler.
 * Every click builds a fresh TileAdapterModel and passes it, together with mainViewModel, to
 * eventClick. Four buttons send a "Simple" event that carries a server id. The BMR button sends a
 * "Fragment" event that names BmrFragment as its event data.
 */
package org.welvoria.school.view.fragment.painandgain

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel

class BottomNavigationFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.frag_bottom_navigation, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TileAdapterModel().setEvent("Fragment")

        // Each button is looked up inside the bottom_nav view, so both ids must exist in that
        // layout; if either lookup returns null, the call throws when the view is created.
        requireView().findViewById<View>(R.id.bottom_nav).findViewById<ImageButton>(R.id.btnFooterStars).setOnClickListener {
            val tile=TileAdapterModel()
            tile.setEvent("Simple")
            tile.setServerId(130667)
            eventClick(tile, mainViewModel)
        }
        requireView().findViewById<View>(R.id.bottom_nav).findViewById<ImageButton>(R.id.btnFooterPlan).setOnClickListener {
            val tile=TileAdapterModel()
            tile.setEvent("Simple")
            tile.setServerId(130445)
            eventClick(tile, mainViewModel)
        }
        // Unlike the other buttons, this one routes by fragment name through setEventData instead
        // of by server id.
        requireView().findViewById<View>(R.id.bottom_nav).findViewById<ImageButton>(R.id.btnFooterBmr).setOnClickListener {
            val tile=TileAdapterModel()
            tile.setEvent("Fragment")
            tile.setEventData("BmrFragment")
            eventClick(tile, mainViewModel)
        }
        requireView().findViewById<View>(R.id.bottom_nav).findViewById<ImageButton>(R.id.btnFooterAnatomy).setOnClickListener {
            val tile=TileAdapterModel()
            tile.setEvent("Simple")
            tile.setServerId(130437)
            eventClick(tile, mainViewModel)
        }
        requireView().findViewById<View>(R.id.bottom_nav).findViewById<ImageButton>(R.id.btnFooterShop).setOnClickListener {
            val tile=TileAdapterModel()
            tile.setEvent("Simple")
            tile.setServerId(130670)
            eventClick(tile, mainViewModel)
        }
    }

}
