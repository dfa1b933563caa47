/*
 * Plays the system default ringtone through one shared Ringtone held in companion state. The first
 * call to instance resolves the ringtone with that call's context, and later contexts are ignored.
 * On Android P and later the ringtone loops by itself. On older versions, play() starts a 30 s
 * main-thread timer that restarts the ringtone on each 1.5 s tick if it has finished, and calls
 * stop() when the timer runs out. stop() resets isLooping to whether system looping is available.
 */
package org.welvoria.school.controller.utils

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.CountDownTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SingletonRingtonePlayer {

    companion object {
        var ringtonePlayer: Ringtone? = null
        var instance: SingletonRingtonePlayer? = null
        var mContext: Context? = null
        var isPlaying = false
        var isLooping = false
        var timer: CountDownTimer? = null
        /**
         * Returns the existing instance unchanged; the context is used only on the first call.
         */
        fun instance(context: Context): SingletonRingtonePlayer {
            if (instance != null) {
                return instance!!
            }

            mContext = context
            instance = SingletonRingtonePlayer()
            val notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
            ringtonePlayer = RingtoneManager.getRingtone(context, notification)
            // Ringtone looping can only be set from Android P on, so isLooping records whether the
            // system loops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtonePlayer?.isLooping = true
                isLooping = true
            }
            return instance!!
        }
    }

    fun play() {
        ringtonePlayer?.play()
        isPlaying = true

        // stop() keeps isLooping where system looping is set, so a later play() starts no timer
        // there.
        if (!isLooping) {
            setTimer()
        }
    }

    fun stop() {
        ringtonePlayer?.stop()
        isPlaying = false
        // Undoes the true set by setTimer, so that the next play() on older versions starts a new
        // timer.
        isLooping = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        timer?.cancel()
    }

    /**
     * Sets isLooping to true so that a play() during the countdown does not start a second timer,
     * and cancels any earlier one.
     */
    private fun setTimer() {

        isLooping = true
        timer?.cancel()

        // Without system looping, replay the ringtone periodically for a limited time
        GlobalScope.launch(Dispatchers.Main) {

            // Created inside a main-dispatcher coroutine so that the timer's callbacks run on the
            // main thread.
            timer = object : CountDownTimer(/* msInFuture = */ 30000, /* countDownInterval = */ 1500) {
                override fun onTick(millisUntilFinished: Long) {
                    // Restarts the ringtone only while isPlaying is set and the ringtone has gone
                    // silent. Over 30 s this allows about 20 restarts.
                    if (ringtonePlayer != null && isPlaying && !ringtonePlayer!!.isPlaying) {
                        ringtonePlayer!!.play()
                    }
                }

                override fun onFinish() {
                    // When the countdown ends, the ringtone stops and the playing flag is cleared.
                    stop()
                }
            }.start()
        }
    }
}
