/*
 * Handles the dismiss broadcast for a call notification: it stops the shared ringtone, reports the
 * call response for the intent's room in the background, and cancels the notification whose id the
 * intent carries.
 */
package org.welvoria.school.controller.service.notification

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.controller.utils.SingletonRingtonePlayer
import org.welvoria.school.mvvm.data.api.RetrofitInstance

class CancelNotificationReceiver : BroadcastReceiver() {
    var notificationManager: NotificationManager? = null
    override fun onReceive(context: Context, intent: Intent?) {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A null intent does nothing, not even stopping the ringtone.
        intent?.let {
            val ringtonePlayer: SingletonRingtonePlayer =
                SingletonRingtonePlayer.instance(context)
            ringtonePlayer.stop()
            //Send call response
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    RetrofitInstance.api.sendCallResponse(true, false, it.getStringExtra("roomName")!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // 0 is the default for a missing extra and skips cancelling.
            val notificationId = it.getIntExtra("notificationChannel", 0)
            if (notificationId != 0) {
                notificationManager!!.cancel(notificationId)
            }
        }
    }
}
