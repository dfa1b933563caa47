/*
 * Builds NotificationCompat.Builder objects for plain alerts, chat messages, incoming calls,
 * missed calls, reminders and group summaries; each method returns its builder, and the caller
 * builds and posts it. Taps and buttons are wired through PendingIntents that open an activity or
 * send action-tagged broadcasts with extras to NotificationReceiver. The call and missed-call
 * methods share the imageNotifTarget field with loadImage. They first store a Glide
 * NotificationTarget over their custom RemoteViews and then call loadImage, so the avatar arrives
 * asynchronously after the builder is returned.
 */
package org.welvoria.school.controller.service.notification

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.NotificationTarget
import com.google.gson.JsonElement

import org.welvoria.school.R
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.validateJson
import org.welvoria.school.controller.utils.convertMiladiToShamsi
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.util.hasPermissions

/**
 * Acts as a Context itself for intents and builders; base is the same context wrapped, used here
 * for colors and strings.
 */
class NotificationHelper(val base: Context) : ContextWrapper(base) {

    /**
     * Written by sendWebRTCNotification and sendMissCallNotification just before they call
     * loadImage, and read only by loadImage. A second call overwrites it, so a pending image load
     * always targets whichever notification set it last.
     */
    var imageNotifTarget: NotificationTarget? = null
    /**
     * Returns a non-summary child of the given group that dismisses itself when tapped and opens
     * activityName.
     */
    fun sendSimpleNotification(
        channelId: String,
        title: String,
        body: String,
        activityName: Class<*> = MainActivity::class.java,
        priority: Int,
        group: String
    ): NotificationCompat.Builder {
        val notificationIntent = Intent(this, activityName)
        // Request code 267 is also used by the missed-call, reminder and summary methods. When
        // activityName is the same class, they resolve to one PendingIntent, and
        // FLAG_UPDATE_CURRENT keeps it current.
        val intent = PendingIntent.getActivity(
            this,
            267, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, channelId)
            .setPriority(priority)
            .setContentTitle(title)
            .setContentIntent(intent)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setGroup(group)
            .setGroupSummary(false)
            .setAutoCancel(true)
        // Both branches set the same small icon; only Lollipop and newer also get an accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notif_app)
            builder.setColor(ContextCompat.getColor(base, R.color.transparent))
        } else {
            builder.setSmallIcon(R.drawable.ic_notif_app)
        }
        return builder
    }


    fun sendChatMessageNotification(
        channelId: String,
        group: String,
        priority: Int,
        chatEntry: MChatEntry,
        member: MChatMember,
        chatMessages: List<MChatMessage>
    ): NotificationCompat.Builder {
        val fullScreenIntent = Intent(this, NotificationReceiver::class.java)
            .setAction("SHOW_CHAT")
        fullScreenIntent.putExtra("chatEntry", chatEntry)
        // Each SHOW_CHAT pending intent uses the chatEntry hash as request code with
        // FLAG_UPDATE_CURRENT, so different chats keep their own chatEntry extra.
        val fullScreenPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            chatEntry.hashCode(), fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        // content is the collapsed one-line text; fullContent is the expanded BigTextStyle body.
        var content = ""
        var fullContent = ""
        // Builds the expanded text oldest-first, assuming the list arrives newest-first. Text
        // messages and content that validateJson rejects are appended verbatim. JSON objects or
        // arrays become a label chosen by messageType. Other JSON primitives and unlisted types
        // add nothing.
        for (entry in chatMessages.reversed()) {
            // Example: newest-first [TEXT "hi", PHOTO with a JSON object, TEXT "a"] is reversed,
            // giving "a\n", then the photo label, then "hi\n". Null content is validated as an
            // empty string.
            if (validateJson(entry.content ?: "", JsonElement::class.java) != null
                && entry.messageType != MessageType.TEXT.value
            ) {
                if (!validateJson(entry.content ?: "", JsonElement::class.java)!!.isJsonPrimitive)
                    when {
                        entry.messageType == MessageType.FILE.value -> {
                            fullContent += "فایل\n"
                        }
                        entry.messageType == MessageType.AUDIO.value -> {
                            fullContent += "فایل صوتی\n"
                        }
                        entry.messageType == MessageType.VIDEO.value -> {
                            fullContent += "ویدئو\n"
                        }
                        entry.messageType == MessageType.PHOTO.value -> {
                            fullContent += "عکس\n"
                        }
                    }
            } else {
                fullContent += "${entry.content}\n"
            }
        }

        // Unlike the loop above, the single-message case does not check isJsonPrimitive, so any
        // valid JSON of a media type gets its label. With several messages only the count is
        // shown, e.g. 3 messages gives "3" followed by the fixed suffix; an empty list gives a
        // count of 0 and an empty fullContent.
        if (chatMessages.size == 1) {
            if (validateJson(chatMessages[0].content ?: "", JsonElement::class.java) != null
                && chatMessages[0].messageType != MessageType.TEXT.value
            )
                when {
                    chatMessages[0].messageType == MessageType.FILE.value -> {
                        content += "فایل\n"
                    }
                    chatMessages[0].messageType == MessageType.AUDIO.value -> {
                        content += "فایل صوتی\n"
                    }
                    chatMessages[0].messageType == MessageType.VIDEO.value -> {
                        content += "ویدئو\n"
                    }
                    chatMessages[0].messageType == MessageType.PHOTO.value -> {
                        content += "عکس\n"
                    }
                }
            else {
                content = "${chatMessages[0].content}\n"
            }
        } else {
            content = "${chatMessages.size} پیام جدید"
        }

        // The title is firstName, a space, then lastName. Sound is cleared, and the full-screen
        // intent sends the SHOW_CHAT broadcast built above.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notif_app)
            .setContentTitle(member.firstName + " " + member.lastName)
            .setContentText(content)
            .setPriority(priority)
            .setSound(null)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(fullContent))

        // Newer than Marshmallow uses an explicit vibrate pattern; Marshmallow and older fall back
        // to the default vibration.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            builder.setVibrate(longArrayOf(500))
        } else {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        }
        return builder
    }

    fun sendWebRTCNotification(
        channelId: String,
        fullName: String,
        imageUrl: String?,
        id: String,
        receiverId: String,
        roomName: String,
        activityName: Class<*> = MainActivity::class.java,
        priority: Int
    ): NotificationCompat.Builder {


        // The CLICK, ACCEPT and REJECT broadcasts all use request code 0 but differ by action, so
        // they are separate PendingIntents. Under FLAG_UPDATE_CURRENT, a later call replaces the
        // extras of the earlier intent with the same action.
        val fullScreenIntent = Intent(this, NotificationReceiver::class.java).setAction("CLICK")
        fullScreenIntent.putExtra("receiverId", receiverId)
        fullScreenIntent.putExtra("roomName", roomName)
        fullScreenIntent.putExtra("fullName", fullName)
        fullScreenIntent.putExtra("imageUrl", imageUrl)
        fullScreenIntent.putExtra("senderId", id)
        val fullScreenPendingIntent = PendingIntent.getBroadcast(
            applicationContext, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // ACCEPT carries the same five extras as CLICK, so the receiver can join the room from
        // either path.
        val acceptIntent = Intent(this, NotificationReceiver::class.java).setAction("ACCEPT")
        acceptIntent.putExtra("receiverId", receiverId)
        acceptIntent.putExtra("roomName", roomName)
        acceptIntent.putExtra("fullName", fullName)
        acceptIntent.putExtra("imageUrl", imageUrl)
        acceptIntent.putExtra("senderId", id)
        val acceptPendingIntent = PendingIntent.getBroadcast(
            applicationContext, 0, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // REJECT carries only the room name plus a fixed notificationChannel number, not the
        // caller details.
        val rejectIntent = Intent(this, NotificationReceiver::class.java).setAction("REJECT")
        rejectIntent.putExtra("roomName", roomName)
        rejectIntent.putExtra("notificationChannel", 324)
        val rejectPendingIntent = PendingIntent.getBroadcast(
            applicationContext, 0, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // A custom layout shows the caller name; the avatar view is filled later by loadImage or
        // set to the default icon below.
        val notificationLayout = RemoteViews(packageName, R.layout.layout_rtc_notif)
        notificationLayout.setTextViewText(R.id.name_user, fullName)
        // The notification is not auto-cancelled and uses rejectPendingIntent as its delete
        // intent, so swiping it away sends the same REJECT broadcast as the reject button. It
        // expires after 30000 ms, i.e. 30 seconds.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notif_app)
            .setContentTitle(base.getString(R.string.inComingCallFrom))
            .setContentText(fullName)
            .setPriority(priority)
            .setSound(null)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(false)
            .addAction(0, base.getString(R.string.reject_call), rejectPendingIntent)
            .addAction(0, base.getString(R.string.answer_call), acceptPendingIntent)
            .setDeleteIntent(rejectPendingIntent)
            .setTimeoutAfter(30000)


        // Newer than Marshmallow sets the layout as the custom content view; older versions use
        // the legacy setContent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            builder.setCustomContentView(notificationLayout)
            builder.setVibrate(longArrayOf(500))
        } else {
            builder.setContent(notificationLayout)
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        }
        // The target keeps a Notification built at this point together with the layout. When Glide
        // delivers the bitmap, it sets the bitmap into the layout and re-posts that snapshot under
        // notification id 324. Builder changes made later by the caller are therefore not in that
        // re-post.
        imageNotifTarget =
            NotificationTarget(baseContext, R.id.img_user, notificationLayout, builder.build(), 324)

        // URLs starting with "http" (which includes https) load as given; other non-empty values
        // go through getFullUrl. Null or empty shows the default user icon instead.
        if (imageUrl != null && imageUrl != "") {
            if (imageUrl.startsWith("http"))
                loadImage(imageUrl)
            else
                loadImage(getFullUrl(imageUrl))
        } else {
            notificationLayout.setImageViewResource(R.id.img_user, R.drawable.ic_user)
        }
        return builder

    }

    /**
     * Tapping opens activityName and dismisses the notification, and the default notification
     * sound plays. The avatar flow is the same as for incoming calls, but uses the missed-call
     * layout's image view.
     */
    fun sendMissCallNotification(
        channelId: String,
        fullName: String,
        imageUrl: String?,
        id: String,
        activityName: Class<*> = MainActivity::class.java,
        priority: Int
    ): NotificationCompat.Builder {

        val notificationIntent = Intent(this, activityName)
        val intent = PendingIntent.getActivity(
            this,
            267, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notificationLayout = RemoteViews(packageName, R.layout.layout_miss_call_notif)
        notificationLayout.setTextViewText(R.id.name_user_miss_call, fullName)
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notif_app)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(priority)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            builder.setCustomContentView(notificationLayout)
            builder.setVibrate(longArrayOf(500))
        } else {
            // Marshmallow and older attach the layout as the big (expanded) content view rather
            // than the collapsed one.
            builder.setCustomBigContentView(notificationLayout)
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        }
        imageNotifTarget = NotificationTarget(
            baseContext, R.id.img_user_miss_call,
            notificationLayout, builder.build(), 324
        )

        if (imageUrl != null && imageUrl != "") {
            if (imageUrl.startsWith("http"))
                loadImage(imageUrl)
            else
                loadImage(getFullUrl(imageUrl))
        } else {
            notificationLayout.setImageViewResource(R.id.img_user_miss_call, R.drawable.ic_user)
        }
        return builder

    }


    /**
     * Does nothing unless a target was stored first, so callers must set imageNotifTarget before
     * calling. The bitmap is circle-cropped, DiskCacheStrategy.ALL caches both the source and the
     * transformed image, and loading is asynchronous.
     */
    fun loadImage(url: String) {
        val target = imageNotifTarget
        if (target != null) {
            val fullUrl = url
            Glide.with(baseContext)
                .asBitmap()
                .load(fullUrl)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target)
        }
    }

    /**
     * The group-summary reminder is not auto-cancelled. Its content differs depending on whether
     * calendar permissions are already granted.
     */
    fun sendReminderNotification(
        channelId: String,
        title: String,
        descriptionReminder: String,
        date: String,
        time: String,
        activityName: Class<*> = MainActivity::class.java,
        priority: Int,
        group: String
    ): NotificationCompat.Builder {
        val notificationIntent = Intent(this, activityName)
        val intent = PendingIntent.getActivity(
            this,
            267, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The ACCEPT_REMINDER broadcast carries all four reminder fields. Its request code is the
        // hash of those four strings, so different reminders keep separate PendingIntents, while
        // an identical reminder reuses and updates the same one.
        val broadcastIntent = Intent(this, NotificationReceiver::class.java)
            .setAction("ACCEPT_REMINDER")
        broadcastIntent.putExtra("title", title)
        broadcastIntent.putExtra("description", descriptionReminder)
        broadcastIntent.putExtra("date", date)
        broadcastIntent.putExtra("time", time)
        val broadcastPendingIntent = PendingIntent.getBroadcast(
            applicationContext, listOf(title, descriptionReminder, date, time).hashCode(),
            broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(this, channelId)
            .setPriority(priority)
            .setContentTitle(title)
            .setContentIntent(intent)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setGroup(group)
            .setGroupSummary(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notif_app)
            builder.setColor(ContextCompat.getColor(base, R.color.transparent))
        } else {
            builder.setSmallIcon(R.drawable.ic_notif_app)
        }
        // Without both calendar permissions, the user gets an action button and a prompt in the
        // content text. With them, the expanded text shows the title, the date run through
        // convertMiladiToShamsi, and the time. Both branches return the same builder.
        return if (!hasPermissions(
                baseContext, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        ) {
            builder.addAction(0, "ثبت رویداد", broadcastPendingIntent)
                .setContentText("برای ثبت رویداد لطفا تایید کنید")
        } else {
            builder.setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    title + "\n" + "تاریخ" + convertMiladiToShamsi(dateStr = date) + " ساعت " + time
                )
            )
        }
    }


    /**
     * Marks the builder as the summary of the group so the child notifications collapse under it.
     */
    fun sendSummaryNotification(
        channelId: String,
        activityName: Class<*> = MainActivity::class.java,
        priority: Int, group: String, numberMessages: List<String>
    ): NotificationCompat.Builder {
        val notificationIntent = Intent(this, activityName)
        val intent = PendingIntent.getActivity(
            this,
            267, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )


        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notif_app)
            .setPriority(priority)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setGroup(group)
            .setGroupSummary(true)

        // One inbox style holding a line per message
        if (numberMessages.isNotEmpty()) {
            // Example: three items give the summary text "3 new message" and three inbox lines. An
            // empty list leaves the builder without a style.
            val inboxStyle = NotificationCompat.InboxStyle()
                .setSummaryText("${numberMessages.size} new message")
            for (item in numberMessages) {
                inboxStyle.addLine(item)
            }
            builder.setStyle(inboxStyle)
        }
        return builder
    }
}
