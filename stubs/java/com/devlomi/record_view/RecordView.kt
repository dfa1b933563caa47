// Stand-in for RecordView (com.devlomi.record_view): the recording strip (timer, slide-to-cancel hint) built in code.
package com.devlomi.record_view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.abs

/** Shown only while a recording runs; the RecordButton feeds it the gesture and it calls the OnRecordListener. */
class RecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var listener: OnRecordListener? = null
    private val timer = Chronometer(context)
    private var startX = 0f
    private var startTime = 0L
    private var recording = false

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(timer)
        addView(TextView(context).apply { text = "  ‹ برای لغو بکشید" })
        visibility = INVISIBLE
    }

    fun setOnRecordListener(listener: OnRecordListener) {
        this.listener = listener
    }

    internal fun start(x: Float) {
        recording = true
        startX = x
        startTime = SystemClock.elapsedRealtime()
        timer.base = startTime
        timer.start()
        visibility = VISIBLE
        listener?.onStart()
    }

    /** A slide of more than 80dp either way cancels. */
    internal fun move(x: Float) {
        if (recording && abs(x - startX) > 80 * resources.displayMetrics.density) cancel()
    }

    internal fun cancel() {
        if (stop()) listener?.onCancel()
    }

    internal fun finish() {
        if (!stop()) return
        val time = SystemClock.elapsedRealtime() - startTime
        if (time < 1000) listener?.onLessThanSecond() else listener?.onFinish(time)
    }

    private fun stop(): Boolean {
        if (!recording) return false
        recording = false
        timer.stop()
        visibility = INVISIBLE
        return true
    }
}
