/*
 * Calls CancelNotificationReceiver.onReceive directly, the way a dismissed call notification would
 * trigger it. Beforehand the test seeds a requested call between two users and posts a
 * notification under id 324. The rejection reaches the server state asynchronously, so the test
 * polls the call's status. It then checks that the notification was removed.
 */
package org.welvoria.school.controller.service.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk

/** Dismissing an incoming-call notification rejects the call on the server and clears the notification. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class CancelNotificationReceiverTest {
    private val state = SchoolServerFixture.server.state

    @Test
    fun dismissedCallIsRejectedAndItsNotificationCleared() {
        val context = MApp.applicationContext()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        MSharePk.putString(context, "mobileNumber", "09120000701") // the callee
        // Both user ids come from state.user, so both users exist in the state; the status starts
        // as "requested".
        state.calls["room-7"] = JsonObject().apply {
            add("caller", state.user("09120000702")["id"]); add("receiver", state.user("09120000701")["id"])
            addProperty("status", "requested"); addProperty("started", System.currentTimeMillis())
        }
        // Posted under the id that is passed below as notificationChannel, which is the id the
        // notification has to be cleared under.
        manager.notify(324, NotificationCompat.Builder(context, "call_channel_id").setSmallIcon(R.drawable.ic_notif_app).build())

        // The room name selects the call to reject; notificationChannel carries the notification
        // id, 324.
        CancelNotificationReceiver().onReceive(
            context, Intent().putExtra("roomName", "room-7").putExtra("notificationChannel", 324)
        )

        val deadline = System.currentTimeMillis() + 5000
        // Polls every 50 ms for up to 5 seconds; the assertion that follows reports whatever
        // status the call ends with.
        while (state.calls["room-7"]!!["status"].asString == "requested" && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("rejected", state.calls["room-7"]!!["status"].asString)
        // The shadow notification manager no longer holds a notification for id 324.
        assertNull(shadowOf(manager).getNotification(324))
    }
}
