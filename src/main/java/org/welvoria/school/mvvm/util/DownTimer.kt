package org.welvoria.school.mvvm.util

import android.os.CountDownTimer

/** A countdown that can be paused: it ticks every intervalTime until totalTime has run out. */
class DownTimer {
    interface TimeListener {
        fun onFinish()
        fun onInterval(remainTime: Long)
    }

    private var timer: CountDownTimer? = null
    private var listener: TimeListener? = null
    private var totalTime = 0L
    private var intervalTime = 1000L

    fun setTotalTime(time: Long) {
        totalTime = time
    }

    fun setIntervalTime(time: Long) {
        intervalTime = time
    }

    fun setTimerLiener(listener: TimeListener) {
        this.listener = listener
    }

    fun start() {
        timer?.cancel()
        timer = object : CountDownTimer(totalTime, intervalTime) {
            override fun onTick(remain: Long) {
                totalTime = remain
                listener?.onInterval(remain)
            }

            override fun onFinish() {
                totalTime = 0
                listener?.onFinish()
            }
        }.start()
    }

    /** Stops, keeping the remaining time for the next start. */
    fun pause() {
        timer?.cancel()
    }

    fun cancel() {
        timer?.cancel()
        timer = null
    }
}
