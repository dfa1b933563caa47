/*
 * Turns notification taps and button presses into app actions by switching on the broadcast's
 * action string. Call actions start ScreenOffCallService, open WebRTCCallActivity, or report the
 * answer through RetrofitInstance.api while stopping the shared ringtone player. SHOW_CHAT opens
 * MainActivity, posts an InvokeChat event and marks that chat's messages as seen. ACCEPT_REMINDER
 * asks for calendar permissions, then adds a calendar event and posts a result notification.
 * Network and database work runs in GlobalScope coroutines, so onReceive can return before that
 * work finishes.
 */
package org.welvoria.school.controller.service.notification

import android.Manifest
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.service.ScreenOffCallService
import org.welvoria.school.controller.utils.SingletonRingtonePlayer
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.ui.activity.WebRTCCallActivity
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageRepository
import org.welvoria.school.mvvm.util.CalendarEvent
import org.greenrobot.eventbus.EventBus

class NotificationReceiver : BroadcastReceiver() {
    /**
     * Both fields are reassigned at the start of every onReceive, before the null-intent check, so
     * the later !! uses, including those inside the permission callback, find them set.
     */
    var notificationManager: NotificationManager? = null
    var notificationHelper: NotificationHelper? = null
    override fun onReceive(context: Context, intent: Intent?) {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationHelper = NotificationHelper(context)
        // A null intent returns with both fields already assigned, and any action not matched
        // below falls into the empty else branch.
        if (intent == null) return
        when (intent.action) {
            "CALL" -> {
                // API level O and above use startForegroundService. Lower levels take the
                // startService branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Both branches build the same intent. From API level O on,
                    // startForegroundService requires the started service to call startForeground
                    // shortly after it starts.
                    val callIntent = Intent(context, ScreenOffCallService::class.java).apply {
                        action = "ACTION_START_SERVICE_CALL"
                    }
                    context.startForegroundService(callIntent)
                } else {
                    val callIntent = Intent(context, ScreenOffCallService::class.java).apply {
                        action = "ACTION_START_SERVICE_CALL"
                    }
                    context.startService(callIntent)
                }
            }

            "CLICK" -> {
                // CLICK and ACCEPT both require all five extras, and a missing one makes !! throw
                // before anything else in the branch runs. The imageUrl extra is forwarded under
                // the key profilePic.
                val roomName = intent.getStringExtra("roomName")!!
                val senderId = intent.getStringExtra("senderId")!!
                val receiverId = intent.getStringExtra("receiverId")!!
                val fullName = intent.getStringExtra("fullName")!!
                val imageUrl = intent.getStringExtra("imageUrl")!!
                // The notification with id 324 is cancelled by CLICK, ACCEPT and REJECT alike.
                notificationManager!!.cancel(324)
                val callActivityIntent = Intent(context, WebRTCCallActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("roomName", roomName)
                    putExtra("senderId", senderId)
                    putExtra("receiverId", receiverId)
                    putExtra("fullName", fullName)
                    putExtra("profilePic", imageUrl)
                    // This flag is true here and false in ACCEPT, which is the only difference
                    // between the two launch intents. CLICK also leaves the ringtone playing.
                    putExtra("SHOW_ACCEPT_REJECT", true)
                }
                context.startActivity(callActivityIntent)
                // Closing system dialogs collapses the notification shade so the launched call
                // screen is not hidden behind it.
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }

            "ACCEPT" -> {
                // The ringtone stops before any extras are read, so the ringing ends even if a
                // later !! throws.
                SingletonRingtonePlayer.instance(context).stop()

                val roomName = intent.getStringExtra("roomName")!!
                val senderId = intent.getStringExtra("senderId")!!
                val receiverId = intent.getStringExtra("receiverId")!!
                val fullName = intent.getStringExtra("fullName")!!
                val imageUrl = intent.getStringExtra("imageUrl")!!
                notificationManager!!.cancel(324)
                val callActivityIntent = Intent(context, WebRTCCallActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("roomName", roomName)
                    putExtra("senderId", senderId)
                    putExtra("receiverId", receiverId)
                    putExtra("fullName", fullName)
                    putExtra("profilePic", imageUrl)
                    putExtra("SHOW_ACCEPT_REJECT", false)
                }

                // The request is fire-and-forget: startActivity below runs without waiting for it
                // to finish.
                GlobalScope.launch(Dispatchers.IO) {
                    RetrofitInstance.api.sendCallResponse(false,false,roomName)
                }

                context.startActivity(callActivityIntent)
            }

            "REJECT" -> {
                // roomName is read inside the coroutine from the captured intent. Any failure,
                // including a missing extra, is only printed.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        RetrofitInstance.api.sendCallResponse(true,false,intent.getStringExtra("roomName")!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Cancelling the notification and stopping the ringtone happen right away, whether
                // or not the request above succeeds.
                notificationManager!!.cancel(324)
                SingletonRingtonePlayer.instance(context).stop()
            }

            "SHOW_CHAT" -> {
                // chatEntry may be null. It is still passed to MainActivity, and Gson serializes a
                // null entry as the string null in the event payload.
                val chatEntry = intent.getParcelableExtra<MChatEntry>("chatEntry")
                val contextIntent = Intent(context, MainActivity::class.java).apply {
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("chatEntry", chatEntry)
                }
                context.startActivity(contextIntent)
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                // Posting 500 ms later on the main looper lets MainActivity start before the
                // InvokeChat event is delivered.
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        EventBus.getDefault().post(
                            Event(
                                "InvokeChat",
                                Gson().toJson(chatEntry)
                            )
                        )
                    }
                }, 500)
                // MApp.database must already be initialized, or !! throws. The update runs on the
                // default dispatcher and is skipped when chatEntry is null.
                val repo = MChatMessageRepository(MApp.database!!)
                GlobalScope.launch {
                    if (chatEntry != null) {
                        repo.updateToSeenAllChatMessageStatus(chatEntry.id)
                    }
                }
            }

            "ACCEPT_REMINDER" -> {
                // All four extras must be present. The shade is closed before the permission check
                // begins.
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                val title = intent.getStringExtra("title")!!
                val descriptionInput = intent.getStringExtra("description")!!
                val dateInput = intent.getStringExtra("date")!!
                val timeInput = intent.getStringExtra("time")!!

                // The date is split on slashes into month, day and year, and the time on colons
                // into hour and minute. For a time of 9:05, the event starts and ends at hour 9,
                // minute 5, so it has zero length. Missing or non-numeric parts only throw inside
                // the granted branch, when they are indexed and parsed.
                val dateComponents = dateInput.split("/")
                val timeComponents = timeInput.split(":")

                // check() starts the request, and Dexter calls the listener once it has a report.
                // The event is added only when both calendar permissions are granted.
                Dexter.withContext(context)
                    .withPermissions(
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                    )
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            if (report != null && report.areAllPermissionsGranted()) {
                                CalendarEvent.addEventToCalendar(
                                    context = context,
                                    title = title,
                                    description = descriptionInput,
                                    eventLocation = "",
                                    startYear = dateComponents[2].toInt(),
                                    startMonth = dateComponents[0].toInt(),
                                    startDay = dateComponents[1].toInt(),
                                    endYear = dateComponents[2].toInt(),
                                    endMonth = dateComponents[0].toInt(),
                                    endDay = dateComponents[1].toInt(),
                                    startHour = timeComponents[0].toInt(),
                                    startMinute = timeComponents[1].toInt(),
                                    endHour = timeComponents[0].toInt(),
                                    endMinute = timeComponents[1].toInt(),
                                    allDay = false,
                                    rrule = ""
                                )
                                // The result is shown under id 325. The denied branch reuses 325,
                                // so either outcome replaces the previous notification.
                                val builder = notificationHelper!!.sendReminderNotification(
                                    channelId = "reminder_channel_id",
                                    title = "ثبت رویداد در تقویم",
                                    descriptionReminder = descriptionInput,
                                    date = dateInput,
                                    time = timeInput,
                                    activityName = MainActivity::class.java,
                                    priority = 0,
                                    group = "default_group_id"
                                )
                                notificationManager!!.notify(325, builder.build())

                            } else {
                                // Any earlier notification with id 325 is removed before the
                                // replacement is posted.
                                notificationManager!!.cancel(325)
                                val builder = notificationHelper!!.sendSimpleNotification(
                                    channelId = "reminder_channel_id",
                                    title = "ثبت رویداد در تقویم",
                                    body = "کنسل کردی که",
                                    activityName = MainActivity::class.java,
                                    priority = 0,
                                    group = "default_group_id"
                                )
                                notificationManager!!.notify(325, builder.build())
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: MutableList<PermissionRequest>,
                            token: PermissionToken?
                        ) {
                            // Continues the request without showing a rationale. Nothing happens
                            // when the token is null.
                            token?.continuePermissionRequest()
                        }
                    }).check()
            }

            else -> {}
        }
    }
}
