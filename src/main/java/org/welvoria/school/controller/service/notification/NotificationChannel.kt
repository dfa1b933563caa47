/*
 * Builds and registers a notification channel with the given id, name, importance and group. It
 * turns on lights and vibration, clears the sound, and makes notifications publicly visible on the
 * lock screen.
 */
package org.welvoria.school.controller.service.notification

import android.app.Notification
import android.app.NotificationManager

object NotificationChannel {
    fun createChannel(
        notificationManager: NotificationManager,
        id: String,
        name: String,
        description: String,
        importance: Int,
        group: String
    ) {
        val notificationChannel =
            android.app.NotificationChannel(id, name, importance)
        notificationChannel.description = description
        notificationChannel.group = group
        notificationChannel.enableLights(true)
        notificationChannel.enableVibration(true)
        // A null sound makes notifications on this channel play no sound.
        notificationChannel.setSound(null, null)
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(notificationChannel)
    }
}
