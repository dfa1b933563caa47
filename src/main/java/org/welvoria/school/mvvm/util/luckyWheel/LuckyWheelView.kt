/*
 * setData and setRound configure the wheel. onDraw draws equal slices clockwise from the 3 o'clock
 * direction, each with its label. startLuckyWheelWithTargetIndex rotates the whole view so the
 * middle of the chosen slice ends at the top, then tells the listener.
 */
package org.welvoria.school.mvvm.util.luckyWheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import org.welvoria.school.mvvm.util.luckyWheel.model.LuckyItem

/** A wheel of coloured slices that spins a number of rounds and stops on a given slice. */
class LuckyWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface LuckyRoundItemSelectedListener {
        fun LuckyRoundItemSelected(index: Int)
    }

    private var items: List<LuckyItem> = emptyList()
    private var rounds = 1
    private var listener: LuckyRoundItemSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 28f }

    fun setData(data: List<LuckyItem>?) {
        items = data ?: emptyList()
        invalidate()
    }

    fun setRound(round: Int) {
        rounds = round
    }

    fun setLuckyRoundItemSelectedListener(listener: LuckyRoundItemSelectedListener) {
        this.listener = listener
    }

    /** Spins so that slice [index] ends under the pointer at the top, then reports it. */
    fun startLuckyWheelWithTargetIndex(index: Int) {
        // With no slices there is no spin and no callback.
        if (items.isEmpty()) return
        val sweep = 360f / items.size
        // Example: 4 slices (sweep 90), 2 rounds, index 1 have a middle at 135°, so the target is
        // 720 + 270 - 135 = 855. That is 135 past full turns, which moves the middle to 270°, the
        // top.
        val target = 360f * rounds + 270f - (index * sweep + sweep / 2)
        // Reset so each spin starts from 0 and always turns the full rounds.
        rotation = 0f
        // Each round takes one second.
        animate().rotation(target).setDuration(rounds * 1000L).withEndAction {
            listener?.LuckyRoundItemSelected(index)
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        if (items.isEmpty()) return
        val size = minOf(width, height).toFloat()
        val box = RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        val sweep = 360f / items.size
        items.forEachIndexed { i, item ->
            paint.color = item.color
            // Canvas angles start at 3 o'clock and grow clockwise.
            canvas.drawArc(box, i * sweep, sweep, true, paint)
            val angle = Math.toRadians((i * sweep + sweep / 2).toDouble())
            paint.color = Color.BLACK
            // Labels sit one third of the size from the centre, two thirds of the radius, in the
            // middle of each slice.
            canvas.drawText(item.topText ?: "", box.centerX() + (size / 3 * Math.cos(angle)).toFloat(),
                box.centerY() + (size / 3 * Math.sin(angle)).toFloat(), paint)
        }
    }
}
