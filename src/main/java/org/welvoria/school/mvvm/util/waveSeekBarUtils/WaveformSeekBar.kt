/*
 * Draws one vertical bar per sample, scaled to the largest sample. Bars left of the current
 * progress use the darker paint. Progress is clamped to 0..maxProgress. Setting it from code
 * notifies the listener with fromUser false. A touch sets it from the x position and sends one
 * notification with fromUser true.
 */
package org.welvoria.school.mvvm.util.waveSeekBarUtils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A seek bar drawn as the bars of an audio wave: the played part darker. [progress] runs from 0 to
 * the max progress; dragging sets it and reports fromUser = true.
 */
class WaveformSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var sample = IntArray(0)
    private var maxProgress = 100f
    private var listener: SeekBarOnProgressChanged? = null
    private val played = Paint().apply { color = Color.DKGRAY }
    private val rest = Paint().apply { color = Color.LTGRAY }
    /**
     * Set only during a touch update, so that update skips the setter's own notification.
     */
    private var settingFromTouch = false

    var progress = 0f
        set(value) {
            // For example, with max 100, a value of 130 is stored as 100 and -5 is stored as 0.
            field = value.coerceIn(0f, maxProgress)
            invalidate()
            if (!settingFromTouch) listener?.onProgressChanged(this, field, false)
        }

    fun setMaxProgress(max: Int) {
        // At least 1, so drawing and touch never divide by zero.
        maxProgress = max.toFloat().coerceAtLeast(1f)
        invalidate()
    }

    fun setSample(sample: IntArray) {
        this.sample = sample
        invalidate()
    }

    fun setSampleFrom(sample: IntArray) = setSample(sample)

    fun setOnProgressChanged(listener: SeekBarOnProgressChanged) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // An empty sample array, or one with no value above 0, draws nothing.
        val top = sample.maxOrNull()?.takeIf { it > 0 } ?: return
        val step = width.toFloat() / sample.size
        // For example, a width of 300 px, 100 samples and progress 50 of 100 give a step of 3 px
        // and playedX 150, so bars 0 to 49 are dark.
        val playedX = width * progress / maxProgress
        sample.forEachIndexed { i, v ->
            val h = height * v.toFloat() / top
            val x = i * step
            // Each bar is 60 % of its step wide and centred vertically. Its colour is chosen by
            // its left edge.
            canvas.drawRect(x, (height - h) / 2, x + step * 0.6f, (height + h) / 2, if (x < playedX) played else rest)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || width == 0) return false
        // For example, a touch at x = 75 on a 300 px view with max 100 gives progress 25. Down,
        // move and up events are all handled this way.
        val value = (event.x / width * maxProgress).coerceIn(0f, maxProgress)
        settingFromTouch = true
        progress = value
        settingFromTouch = false
        // This is the only notification for the touch; the setter call just above was silenced.
        listener?.onProgressChanged(this, value, true)
        return true
    }
}
