/*
 * Seeds the fixture server's expertises with two names and posts a Reservation event. It waits
 * until ReservationFragment's list has one row per name, then compares the rows' names in order
 * with the seeded list.
 */
package org.welvoria.school.view.fragment.content

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event

/** A Reservation tile from MainActivity lists the server's experts by name. */
@RunWith(RobolectricTestRunner::class)
class ReservationFragmentTest {

    @Test
    fun reservationTileListsTheExperts() {
        val experts = listOf("Sara Karimi", "Reza Ahmadi")
        // Each expertise is a JSON object carrying only a name.
        experts.forEach { name -> SchoolServerFixture.server.state.expertises.add(JsonObject().apply { addProperty("name", name) }) }
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09125550107")

        EventBus.getDefault().post(Event("Reservation", TileAdapterModel().apply { serverId = 9520; title = "reserve"; event = "Reservation" }))

        // The takeIf holds off until the child count equals the number of experts, so the
        // comparison never runs on a partly laid-out list.
        val list = AppTestNet.some {
            (activity.mainViewModel.fragNavController!!.currentFrag as? ReservationFragment)?.view
                ?.findViewById<RecyclerView>(R.id.rc_reservation_list)?.takeIf { it.childCount == experts.size }
        }
        // The comparison is ordered, so the rows must follow the server's order.
        assertEquals(experts, (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_reserve_expert_name).text.toString() })
    }
}
