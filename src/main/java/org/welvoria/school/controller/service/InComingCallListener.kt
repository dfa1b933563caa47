package org.welvoria.school.controller.service

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import org.welvoria.school.controller.utils.MusicPlay

/** Pauses the app's audio while a phone call rings or is taken. */
class InComingCallListener private constructor() {
    private var telephonyManager: TelephonyManager? = null

    @Suppress("DEPRECATION")
    private val phoneListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            if (state != TelephonyManager.CALL_STATE_IDLE) MusicPlay.playerInstance().pause()
        }
    }

    @Suppress("DEPRECATION")
    fun registerPhoneListener(context: Context) {
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        try {
            telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
        } catch (e: SecurityException) {
            // without the phone-state permission calls are simply not noticed
        }
    }

    @Suppress("DEPRECATION")
    fun unregisterPhoneListener() {
        telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
        telephonyManager = null
    }

    companion object {
        private var instance: InComingCallListener? = null
        fun instance(): InComingCallListener = instance ?: InComingCallListener().also { instance = it }
    }
}
