/*
 * Holds shared keys, IDs and timing values for notification channels and groups, call service
 * actions and intent results.
 */
package org.welvoria.school.mvvm.util

class Constants {
    companion object {

        //    Notification
        const val DEFAULT_CHANNEL_ID = "default_channel_id"
        const val DEFAULT_CHANNEL_NAME = "Default Channel"
        const val DEFAULT_GROUP_ID = "default_group_id"
        const val DEFAULT_GROUP_NAME = "Default Group"


        const val ACTION_START_SERVICE_CALL = "ACTION_START_SERVICE_CALL"
        const val ACTION_STOP_SERVICE_CALL = "ACTION_STOP_SERVICE_CALL"


        const val CALL_CHANNEL_ID = "call_channel_id"
        const val CALL_CHANNEL_NAME = "Call Channel"
        /**
         * Call, reminder and chat use separate notification IDs, 324, 325 and 326. A notification
         * posted with an ID already in use replaces the existing one.
         */
        const val CALL_NOTIF_ID = 324
        const val CALL_WAITING_TIME = 30_000L
        const val CALL_BUSY_TIME = 3000L

        /**
         * Same value as CALL_WAITING_TIME but typed Int, not Long.
         */
        const val CALL_NOTIFICATION_EXPIRED_TIME = 30_000

        //    Reminder
        const val REMINDER_CHANNEL_ID = "reminder_channel_id"
        const val REMINDER_CHANNEL_NAME = "Reminder Channel"
        const val REMINDER_NOTIF_ID = 325

        //    Chat
        const val CHAT_CHANNEL_ID = "chat_channel_id"
        const val CHAT_CHANNEL_NAME = "Chat Channel"
        const val CHAT_NOTIF_ID = 326
        const val CHAT_GROUP_ID = "CHAT_GROUP_ID"
        const val CHAT_GROUP_NAME = "CHAT_GROUP"


        //    Intent
        const val RESULT_ONE = "1"

        const val GPS_CODE = 236

    }
}
