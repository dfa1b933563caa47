/*
 * Registers a notification channel group with the given id and name, which channels can then name
 * as their group.
 */
package org.welvoria.school.controller.service.notification

import android.app.NotificationManager

object NotificationChannelGroup {
    fun createChannelGroup(
        manager: NotificationManager,
        id: String,
        name: String
    ) {
        manager.createNotificationChannelGroup(
            android.app.NotificationChannelGroup(
                id,
                name
            )
        )
    }
}
