/*
 * Checks the rate view model and rate dialogs against the server fixture. The first two tests call
 * the view model directly, online and offline. The last two go through the dialogs, one opened by
 * a tile click and one by the call screen. Success is read from the view model's LiveData and from
 * the rates stored in server state.
 */
package org.welvoria.school.mvvm.ui.fragment.rate

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.willy.ratingbar.ScaleRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.rate.CallRate
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.welvoria.school.mvvm.other.enums.RateDialogType
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** Rating a tile and rating a call: the view model the rate screens build, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RateViewModelTest {
    /**
     * Captured once per test instance, unlike app, which is read afresh on each use.
     */
    private val state = SchoolServerFixture.server.state
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    /**
     * The view model is built through the factory with a repository over the app's database.
     */
    private fun viewModel() = BaseViewModelFactory(app, RateRepository(app, MApp.database!!)).create(RateViewModel::class.java)

    @Test
    fun tileRateAndCallRateReachTheServer() {
        AppTestNet.online(app, "09121110001")
        val vm = viewModel()

        // rateId is sent as the rated item's server id.
        vm.setRate(Rate().apply { rateId = "31"; rateValue = 4f; comment = "good" })
        assertTrue(AppTestNet.answer(vm.rateResponse) is Resource.Success)
        // The last stored rate with this serverId, skipping any earlier rates.
        val rate = state.rates.last { it.has("serverId") && it["serverId"].asString == "31" }
        assertEquals("good", rate["comment"].asString)
        // The rate value arrives as the float that was set.
        assertEquals(4f, rate["rate"].asFloat)

        // Comment, room name and vote type, as the assertions below read them back.
        vm.setCallRate(CallRate("clear line", "room-31", 2))
        // The call rate has its own response LiveData.
        assertTrue(AppTestNet.answer(vm.callRateResponses) is Resource.Success)
        val call = state.rates.last { it.has("roomName") && it["roomName"].asString == "room-31" }
        // The vote type is stored as the number given.
        assertEquals(2, call["voteType"].asInt)
        assertEquals("clear line", call["comment"].asString)
    }

    @Test
    fun offlineRateIsANetworkErrorAndNothingIsSent() {
        // The rate count before the offline attempt.
        val before = state.rates.size
        AppTestNet.offline(app)
        val vm = viewModel()
        vm.setRate(Rate().apply { rateId = "32"; rateValue = 1f })
        // Offline yields a network error and not some other failure.
        assertEquals(ErrorType.NETWORK_ERROR, AppTestNet.answer(vm.rateResponse).errorType)
        // No rate reached the server.
        assertEquals(before, state.rates.size)
    }

    @Test
    fun liveRateTileShowsTheDialogAndItsRatingReachesTheServer() {
        val activity = AppTestNet.startMain(app, "09121110024")
        // A tile whose event is LiveRate, clicked as the main screen would click it.
        eventClick(TileAdapterModel().apply { serverId = 33; title = "live class"; event = "LiveRate" }, activity.mainViewModel)
        // Waits for the dialog that is now showing.
        val dialog = AppTestNet.some { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The dialog is titled with the tile's title.
        assertEquals("live class", dialog.findViewById<TextView>(R.id.tv_rate_title_dialog).text.toString())
        dialog.findViewById<ScaleRatingBar>(R.id.rb_rate_star).rating = 5f
        dialog.findViewById<EditText>(R.id.ed_rate_comment_txt).setText("clear sound")
        // Send rates the tile's server id with the chosen stars and comment.
        dialog.findViewById<View>(R.id.btn_send_rate).performClick()
        AppTestNet.until { state.rates.any { it["serverId"]?.asString == "33" } }
        val rate = state.rates.last { it["serverId"]?.asString == "33" }
        assertEquals("clear sound", rate["comment"].asString)
        // The five stars arrive as a rate of 5.
        assertEquals(5, rate["rate"].asInt)
        AppTestNet.until { ShadowToast.getTextOfLatestToast() == "Thanks for your rating" } // the server's answer
    }

    @Test
    fun callRateDialogKeepsItsKindAndTitleWhenItsScreenIsRecreated() {
        AppTestNet.online(app, "09121120301")
        // A bare activity hosts the dialog, as the call screen would.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup() // as the call screen shows it
        // A call-rate dialog for a room, with its own title.
        RateBottomFragment.instance(null, RateDialogType.CALL_RATE, "room-9230", "Rate the call")
            .show(host.get().supportFragmentManager, "RateBottomFragment")
        AppTestNet.some { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // Recreates the host, as a configuration change would.
        host.recreate() // a configuration change, such as the device turned
        // The dialog shown again after recreation.
        val dialog = AppTestNet.some { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The title survives recreation.
        assertEquals("Rate the call", dialog.findViewById<TextView>(R.id.tv_rate_title_dialog).text.toString())
        dialog.findViewById<ScaleRatingBar>(R.id.rb_rate_star).rating = 3f
        dialog.findViewById<View>(R.id.btn_send_rate).performClick()
        // The rating is sent as a call rate for the same room, with the star count as its vote
        // type.
        assertEquals(3, AppTestNet.some { state.rates.lastOrNull { it["roomName"]?.asString == "room-9230" } }["voteType"].asInt)
    }
}
