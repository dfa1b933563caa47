/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications, EventBus events,
 * database writes and server callbacks, choosing the action from the message's "tag". Each message
 * first refreshes the shared notificationManager and notificationHelper fields and forwards its
 * data map to the server. The handler then branches: incoming calls pass an age check before a
 * ringing notification is shown, call-status updates cancel that notification and post RTC events,
 * and chat and reminder messages build their own notifications. Most database and network work
 * runs in GlobalScope coroutines, so it can finish after onMessageReceived returns. Notification
 * ids 1, 324 and 325 are fixed and reused, so a later notify with the same id replaces the earlier
 * one.
 */
package org.welvoria.school.controller.service.notification

import android.Manifest
import android.app.NotificationManager
import android.media.MediaPlayer
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.Calendar
import java.util.Date

import kotlin.math.abs
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.welvoria.school.controller.utils.SingletonRingtonePlayer
import org.welvoria.school.controller.utils.currentTime
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.models.local.webrtc.WebRTCCallData
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.mvvm.other.enums.CallStatus
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.WebRTCCallActivity
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageRepository
import org.welvoria.school.mvvm.util.CalendarEvent
import org.welvoria.school.mvvm.util.hasPermissions
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Interval

class NotifService : FirebaseMessagingService() {

    val TAG = "logsss"

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Both fields are reassigned on every message before any branch runs, because the branches
        // and the coroutines they launch read them through the service instance.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationHelper = NotificationHelper(baseContext)

        remoteMessage.data?.let {
            // Every message with a data map is reported to the server on the IO dispatcher, before
            // and separately from the tag-specific handling below.
            GlobalScope.launch(Dispatchers.IO) {
                RetrofitInstance.api.receiveNotification(it)
            }
        }

        // The tag comes from the data map when it has entries and otherwise from the notification
        // payload; if neither has one, tag is null and the else branch handles the message.
        tag = if (remoteMessage.data?.isNotEmpty() == true) {
            remoteMessage.data!!["tag"]
        } else {
            remoteMessage.notification?.tag
        }

        when (tag) {
            "call" -> {
                GlobalScope.launch {
                    val repository = BaseRepository(MApp.database!!)
                    val baseSetting = repository.getBaseProfileSetting()
                    // A stored profile setting with showVideoCallIcon false drops the call; with
                    // no stored setting the call goes ahead.
                    if (baseSetting != null && !baseSetting.showVideoCallIcon) return@launch

                    try {
                        val date1 = remoteMessage.sentTime
                        val date2 = Calendar.getInstance().timeInMillis
                        val interval = Interval(date1, date2)
                        // Messages older than 30 seconds by the device clock get a second check
                        // against the stored world-clock date. For example, a call sent 40 s ago
                        // takes that path, and one sent 10 s ago rings at once. A sentTime later
                        // than the device time makes the Joda Interval constructor throw, and the
                        // catch also falls back to the world-clock check.
                        if (interval.toDurationMillis() > 30000) {
                            checkByWorldClock(remoteMessage)
                        } else sendCallNotification(remoteMessage)
                    } catch (e: Exception) {
                        checkByWorldClock(remoteMessage)
                    }
                }
            }
            "ResponseStatus" -> {
                val c = remoteMessage.data["conrout_Status"]
                if (c != null) {
                    val status = CallStatus.findByValue(c.toInt())
                    when {
                        status == CallStatus.ANSWER -> {
                            EventBus.getDefault().post(ActionEvent("RTC_CALL_ACCEPT"))
                        }
                        status == CallStatus.RINGING -> {
                            EventBus.getDefault().post(ActionEvent("RTC_CALL_DELIVERY"))
                        }
                        status == CallStatus.REJECT || status == CallStatus.RESPONSE_BY_ANOTHER -> {
                            EventBus.getDefault().post(ActionEvent("RTC_CALL_REJECT"))
                            // 324 is the id under which sendCallNotification publishes the ringing
                            // call, so cancelling it together with stopping the shared ringtone
                            // ends the incoming-call UI.
                            notificationManager.cancel(324)
                            SingletonRingtonePlayer.instance(baseContext).stop()
                        }
                        status == CallStatus.END_CALL -> {
                            val webRTCCallData = WebRTCCallData()
                            val roomName = remoteMessage.data["roomName"]
                            webRTCCallData.roomName = roomName ?: ""
                            val message =
                                Gson().toJson(webRTCCallData)
                            EventBus.getDefault().post(ActionEvent("RTC_END_CALL", message))
                            notificationManager.cancel(324)
                            SingletonRingtonePlayer.instance(baseContext).stop()
                        }
                        status == CallStatus.MISS_CALL -> {
                            val roomName = remoteMessage.data["roomName"]

                            notificationManager.cancel(324)
                            SingletonRingtonePlayer.instance(baseContext).stop()

                            val webRTCCallData = WebRTCCallData()
                            webRTCCallData.roomName = roomName ?: ""
                            val message =
                                Gson().toJson(webRTCCallData)
                            EventBus.getDefault().post(ActionEvent("RTC_MISS_CALL", message))

                            // Missed-call handling goes beyond the event only when a room name was
                            // sent and a stored history row exists for that room; the row supplies
                            // the caller's name, picture and id.
                            roomName?.let {
                                GlobalScope.launch {
                                    val dao = MApp.database!!.callHistoryDao
                                    val cHistory = dao.getCallHistoryByRoomName(roomName = roomName)

                                    if (cHistory != null) {
                                        val missCallBuilder = notificationHelper!!.let {
                                            it.sendMissCallNotification(
                                                "call_channel_id",
                                                cHistory.fullName,
                                                cHistory.pic,
                                                cHistory.userId.toString(),
                                                MainActivity::class.java,
                                                0
                                            )
                                        }
                                        // After 700 ms on the main thread, the missed-call
                                        // notification is posted under a random id so that several
                                        // missed calls can stay visible. The history row is then
                                        // set to status 0; here "it" is the room name from the
                                        // outer let, not the helper.
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            publishNotification(Random.nextInt(), missCallBuilder, null)
                                            updateCallHistoryTable(
                                                0,
                                                persianCurrentDate(),
                                                currentTime(),
                                                it
                                            )
                                        }, 700)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            "EndCall" -> {
                // toString() on a missing key yields the text "null" rather than failing, so the
                // event is always posted with whatever fields were present.
                val roomName = remoteMessage.data["roomName"].toString()
                val fullName = remoteMessage.data["fullName"].toString()
                val imageUrl = remoteMessage.data["profilePic"].toString()
                val senderId = remoteMessage.data["senderId"].toString()
                val receiverId = remoteMessage.data["receiverId"].toString()
                val webRTCCallData = WebRTCCallData(fullName, imageUrl, senderId, receiverId, roomName)
                val message =
                    Gson().toJson(webRTCCallData)
                EventBus.getDefault().post(ActionEvent("RTC_END_CALL", message))
                notificationManager.cancel(324)
                SingletonRingtonePlayer.instance(baseContext).stop()
                mediaPlayer?.release()
            }
            "chatMessage" -> {
                val list = ArrayList<MChatMessage>()
                val messageJson = remoteMessage.data["message"]
                val arrayMessage = Gson().fromJson(
                    messageJson,
                    Array<MChatMessage>::class.java
                ).toList()

                val entryJson = remoteMessage.data["chatEntry"]
                val entry = Gson().fromJson(entryJson, MChatEntry::class.java)

                val memberJson = remoteMessage.data["member"]
                val member = Gson().fromJson(memberJson, MChatMember::class.java)


                // The messages and entry are stored first, so the following query for not-seen
                // messages from this sender in this entry also covers the ones that just arrived.
                // The notification lists all of them.
                GlobalScope.launch {

                    val repository = MChatMessageRepository(MApp.database!!)
                    repository.insertChatMessages(arrayMessage, member.id)
                    repository.upsertChatEntry(entry)

                    val iList = repository.getNotSeenMessagesBySenderId(member.id, entry.id)

                    list.addAll(iList)

                    builder = notificationHelper!!.sendChatMessageNotification(
                        "chat_channel_id",
                        "CHAT_GROUP_ID",
                        0,
                        entry,
                        member,
                        list
                    )

                    // The member id is used as the notification id, so each new message from the
                    // same member replaces that member's earlier notification instead of adding
                    // another.
                    publishNotification(member.id, builder)
                }
            }
            "Reminder" -> {
                val rTitle = remoteMessage.data["title"].toString()
                val rMessage = remoteMessage.data["message"].toString()
                val rDate = remoteMessage.data["date"].toString()
                // The date is expected as three "/"-separated parts and the time as two
                // ":"-separated parts; fewer parts or non-numeric parts make the indexing or toInt
                // below throw.
                val dateParts = rDate.split("/")
                val rTime = remoteMessage.data["time"].toString()
                val timeParts = rTime.split(":")

                builder = notificationHelper!!.sendReminderNotification(
                    "reminder_channel_id",
                    "ثبت رویداد در تقویم",
                    rTitle,
                    rDate,
                    rTime,
                    MainActivity::class.java,
                    0,
                    "default_group_id"
                )

                if (hasPermissions(
                        baseContext,
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    // The calendar event is written only when both calendar permissions are
                    // granted. The same date and time values are passed twice, once for each pair
                    // of positions. The notification below is published either way.
                    CalendarEvent.addEventToCalendar(
                        baseContext,
                        rTitle,
                        rMessage,
                        "",
                        dateParts[2].toInt(),
                        dateParts[0].toInt(),
                        dateParts[1].toInt(),
                        dateParts[2].toInt(),
                        dateParts[0].toInt(),
                        dateParts[1].toInt(),
                        timeParts[0].toInt(),
                        timeParts[1].toInt(),
                        timeParts[0].toInt(),
                        timeParts[1].toInt(),
                        false,
                        ""
                    )
                }


                // Publish notification
                publishNotification(325, builder)
            }
            "IsInstalled" -> {
                GlobalScope.launch(Dispatchers.IO) {
                    RetrofitInstance.api.installed(remoteMessage.data)
                }
            }
            else -> {
                // With no notification payload, both texts become the string "null" because of the
                // safe call followed by toString().
                val title = remoteMessage.notification?.title.toString()
                val body = remoteMessage.notification?.body.toString()

                builder = notificationHelper!!.sendSimpleNotification(
                    "default_channel_id",
                    title,
                    body,
                    MainActivity::class.java,
                    0,
                    "default_group_id"
                )

                // A group summary is built only on API levels above M. On older levels
                // builderSummery keeps whatever value an earlier message left in it, because it is
                // an instance field.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    builderSummery = notificationHelper!!.sendSummaryNotification(
                        "default_channel_id",
                        MainActivity::class.java,
                        0,
                        "default_group_id",
                        emptyList()
                    )
                }

                // The random id starts at 1000000, so these notifications never collide with the
                // fixed ids 1, 324 and 325 used elsewhere here.
                val id = Random.nextInt(1000000, Int.MAX_VALUE)

                publishNotification(id, builder, builderSummery)
            }
        }
    }

    /**
     * The stored world-clock date stands in for the device clock. The call rings only if that date
     * is less than 30 seconds after sentTime. A null date, or any exception (including a clock
     * date earlier than sentTime), drops the call silently.
     */
    private fun checkByWorldClock(remoteMessage: RemoteMessage) {
        GlobalScope.launch {

            try {
                val repository = BaseRepository(MApp.database!!)
                val calender = repository.getWorldClockDate()
                if (calender != null) {
                    val date1 = remoteMessage.sentTime
                    val date2 = calender.time
                    val interval = Interval(date1, date2)
                    if (interval.toDurationMillis() < 30000) {
                        sendCallNotification(remoteMessage)
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The outer try only covers the steps before the coroutine launches. Exceptions thrown inside
     * the launched blocks, such as senderId.toInt(), are not caught by it.
     */
    private fun sendCallNotification(remoteMessage: RemoteMessage) {
        try {

            // Check Activity
            val activity = MApp.applicationContext().currentActivity
            // No ringing notification is shown while the call screen is already in the foreground.
            if (activity != null && (activity is WebRTCCallActivity)) {
                return
            }

            val roomName = remoteMessage.data["roomName"].toString()
            val fullName = remoteMessage.data["fullName"].toString()
            val imageUrl = remoteMessage.data["profilePic"].toString()
            val senderId = remoteMessage.data["senderId"].toString()
            val receiverId = remoteMessage.data["receiverId"].toString()

            // check if notification is reinsert (prevent reinsert notification)
            if (AppSchema.instance.callRoomNames.containsKey(senderId) &&
                AppSchema.instance.callRoomNames[senderId] == roomName
            )
                return
            AppSchema.instance.callRoomNames[senderId] = roomName

            GlobalScope.launch(Dispatchers.IO) {
                // The delivery receipt goes out as soon as the duplicate check passes, before the
                // five-second throttle below, so a throttled call is still reported as delivered.
                RetrofitInstance.api.sendCallDelivery(roomName)
            }

            GlobalScope.launch {

                val repository = BaseRepository(MApp.database!!)

                // skip if the same caller was notified less than 5 seconds ago
                val appEvent = repository.getAppEvent(senderId)
                // eventData holds the last notification time in epoch milliseconds as text. For
                // example, a stored 1000 and a current 4000 give dif 3000, which is under 5000, so
                // nothing is shown. The absolute value also lets a stored time in the future
                // suppress the call.
                if (appEvent != null) {
                    val date1 = Date().time
                    val date2 = appEvent.eventData.toLong()
                    val dif = abs(date1 - date2)
                    if (dif < 5000) {
                        return@launch
                    }
                }

                // The new timestamp is saved before the notification is built, so a second push
                // arriving during the delay below is already throttled.
                val newEvent =
                    AppEvents(0, senderId, Date().time.toString())
                repository.upsertAppEvent(newEvent)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // On Android O and later, any existing call notification is cancelled and the
                    // coroutine waits 500 ms before the new one is posted under the same id 324.
                    notificationManager.cancel(324)
                    // wait for clear first notification (if live load)
                    delay(500)

                }

                // Call notification
                builder = notificationHelper!!.sendWebRTCNotification(
                    "call_channel_id",
                    fullName,
                    imageUrl,
                    senderId,
                    receiverId,
                    roomName,
                    MainActivity::class.java,
                    2
                )
                publishNotification(324, builder)


                // insert to history table
                val chCallHistory = CallHistory(
                    roomName = roomName,
                    status = 1,
                    fullName = fullName,
                    pic = imageUrl,
                    userId = senderId.toInt(),
                    time = currentTime(),
                    date = persianCurrentDate(),
                    localDate = DateTime.now().toString()
                )
                insertToCallHistoryTable(chCallHistory)


                // The ringtone is played through the same singleton instance that the
                // ResponseStatus and EndCall branches stop.
                SingletonRingtonePlayer.instance(baseContext).play()
            }
        } catch (ex: Exception) {
            Log.i("CallNotif", ex.message.toString())
        }
    }

    lateinit var json: JsonObject

    /**
     * The main notification uses the caller's id, while any summary always goes to id 1, so there
     * is only ever one group summary, replaced on each publish.
     */
    fun publishNotification(id: Int, builder: NotificationCompat.Builder, builderSummery: NotificationCompat.Builder? = null) {
        notificationManager.notify(id, builder.build())
        if (builderSummery != null)
            notificationManager.notify(1, builderSummery.build())
    }

    /**
     * The insert runs on its own IO coroutine, so the caller continues and starts the ringtone
     * without waiting for the write.
     */
    private fun insertToCallHistoryTable(cHistory: CallHistory) {
        GlobalScope.launch(Dispatchers.IO) {
            val dao = MApp.database!!.callHistoryDao
            dao.insertCallHistory(cHistory)
        }
    }

    var title: String? = null
    lateinit var body: String
    var image: String? = null
    var tag: String? = null
    var list_message = ArrayList<String>()
    var timer: CountDownTimer? = null
    var builderSummery: NotificationCompat.Builder? = null
    /**
     * builder is shared by all branches. Each branch or coroutine assigns it and then passes it
     * straight to publishNotification.
     */
    lateinit var builder: NotificationCompat.Builder
    var checkCall: Boolean = true

    lateinit var notificationManager: NotificationManager
    var notificationHelper: NotificationHelper? = null
    lateinit var id: String
    var mediaPlayer: MediaPlayer? = null

    /**
     * The row is matched by room name. Status, date and time are overwritten on the IO dispatcher
     * without waiting for the result.
     */
    fun updateCallHistoryTable(status: Int, date: String, time: String, roomName: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val dao = MApp.database!!.callHistoryDao
            dao.updateCallHistoryByRoomName(status, date, time , roomName)
        }
    }
}
