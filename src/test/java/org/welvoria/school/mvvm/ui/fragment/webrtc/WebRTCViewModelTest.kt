package org.welvoria.school.mvvm.ui.fragment.webrtc

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.mvvm.data.repository.webrtc.WebRTCRepository
import org.welvoria.school.mvvm.other.enums.CallStatus
import org.welvoria.school.mvvm.util.Resource

/** A call request as WebRTCCallActivity makes it for the caller. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class WebRTCViewModelTest {
    private val state = SchoolServerFixture.server.state

    @Test
    fun aCallRequestGetsARoomAndTheBusyStatus() {
        val app = RuntimeEnvironment.getApplication() as MApp
        MSharePk.putString(app, "mobileNumber", "09120000401")
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        val receiver = state.user("09120000402")
        val viewModel = WebRTCViewModel(app, WebRTCRepository(MApp.database!!))

        viewModel.getRoom(receiver["id"].asInt)

        var answer = viewModel.room.value
        for (i in 1..300) {
            shadowOf(Looper.getMainLooper()).idle()
            answer = viewModel.room.value
            if (answer != null) break
            Thread.sleep(20)
        }
        val call = (answer as Resource.Success).data!!.callRequestData
        assertEquals(CallStatus.BUSY, CallStatus.findByValue(call.status))
        assertEquals(receiver["id"], state.calls[call.roomName]!!["receiver"])
    }
}
