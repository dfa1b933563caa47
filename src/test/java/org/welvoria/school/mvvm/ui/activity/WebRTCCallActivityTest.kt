/*
 * Plays a video call between two users of the shared SchoolServerFixture inside one Robolectric
 * process, switching the signed-in mobile in MSharePk to act as either device. On the caller's
 * side an RTC_Call event makes MainActivity start WebRTCCallActivity, and that started intent is
 * replayed into a real activity controller. The callee's side is played by handing the server's
 * recorded call push to NotifService and tapping the resulting notification's actions through
 * NotificationReceiver. The tests cover answer, busy, hang-up and rating, a missed call followed
 * by another push, and rejection. After each test the hub connection is destroyed.
 */
package org.welvoria.school.mvvm.ui.activity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.MODIFY_AUDIO_SETTINGS
import android.Manifest.permission.RECORD_AUDIO
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.willy.ratingbar.ScaleRatingBar
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.myclasses.webviewbridge.WebJSBridge
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.service.notification.NotifService
import org.welvoria.school.controller.service.notification.NotificationReceiver
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.other.enums.CallStatus
import org.welvoria.school.mvvm.ui.activity.main.MainActivity

/** A video call between two users, both devices in this process: the caller's call screen, the callee's call push and notification. */
@RunWith(RobolectricTestRunner::class)
class WebRTCCallActivityTest {
    /**
     * The fixture's state outlives each test, so each test uses its own mobile numbers to keep its
     * users, calls and pushes apart.
     */
    private val state = SchoolServerFixture.server.state
    /**
     * A getter, because Robolectric creates a fresh application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MApp

    /** The caller's device up on MainActivity with its hub open. */
    private fun start(caller: String): MainActivity {
        shadowOf(app).grantPermissions(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, CAMERA)
        // the call screen asks to dismiss the keyguard with no callback, which Robolectric's keyguard takes only while locked
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val main = AppTestNet.startMain(app, caller)
        // Waits for the hub to report connected, so the call request that follows goes over a live
        // connection.
        AppTestNet.until { main.mainViewModel.signalRConnectionStatus.value == true }
        return main
    }

    @After
    fun close() = SignalRWebSocket.instance(app).destroyConnection()

    /**
     * Switches which user the single app instance acts as. The tests call it before each step that
     * belongs to the other device.
     */
    private fun signedIn(mobile: String) = MSharePk.putString(app, "mobileNumber", mobile)

    private fun started(): Intent = AppTestNet.some {
        // generateSequence stops at the first null, so each attempt drains the recorded starts up
        // to the call screen's intent.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == WebRTCCallActivity::class.java.name }
    }

    /** A chat member's call button (PrivateMemberStatusObserver): MainActivity opens the call screen, which asks for the room. */
    private fun call(callee: String): ActivityController<WebRTCCallActivity> {
        val member = MChatMember(state.user(callee)["id"].asInt, "Sara", "Karimi")
        // Posts the event as a chat member's call button would, with the callee as JSON in
        // eventData.
        EventBus.getDefault().post(Event("RTC_Call", TileAdapterModel().apply { event = "RTC_Call"; eventData = Gson().toJson(member) }))
        // Robolectric only records startActivity, so the recorded intent is used to build and set
        // up the real call screen.
        return Robolectric.buildActivity(WebRTCCallActivity::class.java, started()).setup()
    }

    /** The callee's device: the call's push handed to NotifService as the push service would; the incoming-call notification. */
    private fun ring(callee: String, room: String): Notification {
        signedIn(callee)
        // Picks the latest push to the callee tagged "call" for this room, together with its
        // sentTime.
        val (data, sent) = state.pushes[state.user(callee)["id"].asInt]!!.map { it["data"].asJsonObject to it["sentTime"].asLong }
            .last { (data, _) -> data["tag"].asString == "call" && data["roomName"].asString == room }
        // Rebuilds the push as a RemoteMessage bundle: the sent time under "google.sent_time", and
        // each data field as a string.
        val bundle = Bundle().apply {
            putLong("google.sent_time", sent)
            data.entrySet().forEach { (key, value) -> putString(key, value.asString) }
        }
        Robolectric.setupService(NotifService::class.java).onMessageReceived(RemoteMessage(bundle))
        // Waits for the incoming-call notification, posted under id 324.
        return AppTestNet.some { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(324) }
    }

    /** A tap on the notification's action: its broadcast to the app's receiver. */
    private fun tap(action: Notification.Action) = NotificationReceiver().onReceive(app, shadowOf(action.actionIntent).savedIntent)

    @Test
    fun anAnsweredCallReachesTheCallerTheCalleeIsBusyInItAndItsRatingIsKept() {
        start("09121110301")
        val caller = call("09121110302")
        val screen = caller.get()
        val room = AppTestNet.some { screen.roomName }
        // A freshly opened call waits in PENDING until the callee answers.
        assertEquals(CallStatus.PENDING, screen.viewModel.callStatus.value)

        caller.pause() // NotifService drops a call push while a call screen is in front, as on the callee's own device it is not
        tap(ring("09121110302", room).actions[1]) // answer
        AppTestNet.until { screen.viewModel.callStatus.value == CallStatus.ANSWER }
        caller.resume()

        signedIn("09121110301")
        // A second call to the same callee while the first is still going is expected to end as
        // BUSY.
        val again = call("09121110302")
        AppTestNet.until { again.get().viewModel.callStatus.value == CallStatus.BUSY }
        // The busy screen is taken through its lifecycle to the end, so the first call's screen is
        // the one left in front.
        again.pause().stop().destroy()

        WebJSBridge().rtcConnected() // the caller's call page connects
        signedIn("09121110302")
        val callee = Robolectric.buildActivity(WebRTCCallActivity::class.java, started()).setup().get() // the one Answer opened
        callee.findViewById<View>(R.id.flCallEnd).performClick()
        // Ending the call on the callee's screen is expected to mark the server's call record for
        // the room as "ended".
        AppTestNet.until { state.calls[room]!!["status"].asString == "ended" }

        signedIn("09121110301")
        // After the call ends, the caller is shown a rating dialog. Only a dialog that is showing
        // counts.
        val rate = AppTestNet.some { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        rate.findViewById<ScaleRatingBar>(R.id.rb_rate_star).rating = 4f
        rate.findViewById<EditText>(R.id.ed_rate_comment_txt).setText("clear")
        rate.findViewById<View>(R.id.btn_send_rate).performClick()
        // The four stars arrive as voteType 4, and the comment text is kept unchanged.
        val kept = AppTestNet.some { state.rates.lastOrNull { it["roomName"]?.asString == room } }
        assertEquals(4, kept["voteType"].asInt)
        assertEquals("clear", kept["comment"].asString)
    }

    @Test
    fun aCallerWhoHangsUpBeforeAnAnswerLeavesAMissedCallNoticeThoughAnotherPushFollows() {
        start("09121110321")
        val caller = call("09121110322")
        val room = AppTestNet.some { caller.get().roomName }
        caller.pause()
        ring("09121110322", room)
        signedIn("09121110321")
        caller.get().findViewById<View>(R.id.flCallEnd).performClick() // hung up before an answer
        // The missed-call push is the one whose conrout_Status equals CallStatus.MISS_CALL's
        // value.
        val missed = AppTestNet.some {
            state.pushes[state.user("09121110322")["id"].asInt]!!.lastOrNull {
                it["data"].asJsonObject["conrout_Status"]?.asString == CallStatus.MISS_CALL.value.toString()
            }
        }

        signedIn("09121110322")
        // Waits until the callee's call history has a row for the room before the missed-call push
        // is handed to NotifService.
        AppTestNet.some { AppTestNet.read { MApp.database!!.callHistoryDao.getCallHistoryByRoomName(room) } }
        val service = Robolectric.setupService(NotifService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            missed["data"].asJsonObject.entrySet().forEach { (key, value) -> putString(key, value.asString) }
        }))
        Thread.sleep(500) // the missed-call notice is built off the main thread, then posted 700 ms later
        service.onMessageReceived(RemoteMessage(Bundle().apply { // a school announcement right after it
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Tomorrow"); putString("gcm.n.body", "No classes")
        }))
        // Moves the main looper 1000 ms ahead, past the 700 ms delay before the missed-call notice
        // is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

        val shown = app.getSystemService(NotificationManager::class.java).activeNotifications
        // A call_channel_id notification other than the incoming-call one (324) must still be
        // showing after the announcement.
        assertTrue(shown.any { it.id != 324 && it.notification.channelId == "call_channel_id" })
    }

    @Test
    fun aRejectedCallClosesTheCallersScreen() {
        start("09121110311")
        val caller = call("09121110312")
        val room = AppTestNet.some { caller.get().roomName }
        caller.pause()
        tap(ring("09121110312", room).actions[0]) // reject
        // The rejection reaches the caller and closes its call screen.
        AppTestNet.until { caller.get().isFinishing }
    }
}
