/*
 * Seeds the fixture with live tile 9501 under 9500 and its child 9502 under 9501, both with
 * eventData "live". It posts a SimpleLive event for 9501 and waits for SimpleLiveFragment. It then
 * checks that the fragment's shared data holds only the child tile and that dataParser's
 * currentLiveDat ends at tile 9501.
 */
package org.welvoria.school.view.fragment.content

import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event

/** A SimpleLive tile from MainActivity: its live page (the tiles under it) is asked for and shown. */
@RunWith(RobolectricTestRunner::class)
class SimpleLiveFragmentTest {
    /**
     * Builds a server tile record with the given parent, so the page tree is set by parentId.
     */
    private fun tile(id: Int, parentId: Int, title: String) = JsonObject().apply {
        addProperty("serverId", id); addProperty("parentId", parentId); addProperty("title", title); addProperty("eventData", "live")
    }

    @Test
    fun simpleLiveTileOpensItsLivePage() {
        val state = SchoolServerFixture.server.state
        state.tiles[9501] = tile(9501, 9500, "live class")
        state.tiles[9502] = tile(9502, 9501, "first lesson")
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09125550105")

        EventBus.getDefault().post(Event("SimpleLive", TileAdapterModel().apply {
            serverId = 9501; title = "live class"; event = "SimpleLive"; eventData = "live"
        }))

        AppTestNet.some { activity.mainViewModel.fragNavController!!.currentFrag as? SimpleLiveFragment }
        // SimpleLiveFragment.data is held on the companion; flattening its rows' items gives every
        // tile shown on the page.
        assertEquals(listOf("first lesson"), SimpleLiveFragment.data.rows.flatMap { it.items }.map { it.title })
        // The opened live tile is the last entry of currentLiveDat.
        assertEquals(9501, MApp.dataParser.currentLiveDat!!.last().serverId)
    }
}
