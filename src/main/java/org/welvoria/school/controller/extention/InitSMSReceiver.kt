package org.welvoria.school.controller.extention

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Telephony
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.model.eventBus.Event
import java.lang.ref.WeakReference

/**
 * Reads the login code from an incoming SMS and posts it as Event("SET_REGISTER_CODE", code).
 * The M variants (used from API 26) register the same receiver; SMS_RECEIVED is a system
 * broadcast, so it needs no export flag.
 */
@Suppress("ClassName")
object initSMSReceiver {
    private var activity: WeakReference<Activity>? = null
    private val CODE = Regex("\\d{4,6}")

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Telephony.Sms.Intents.getMessagesFromIntent(intent)?.forEach { sms ->
                CODE.find(sms.messageBody ?: "")?.let {
                    EventBus.getDefault().post(Event("SET_REGISTER_CODE", it.value))
                    return
                }
            }
        }
    }

    fun register(activity: WeakReference<Activity>) {
        unregister()
        this.activity = activity
        activity.get()?.registerReceiver(receiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
    }

    fun registerM(activity: WeakReference<Activity>) = register(activity)

    fun unregister() {
        try {
            activity?.get()?.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // was not registered
        }
        activity = null
    }

    fun unregisterM() = unregister()
}
