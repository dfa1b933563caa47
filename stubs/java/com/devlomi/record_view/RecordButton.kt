// Stand-in for RecordView (com.devlomi.record_view): the hold-to-record button that drives a RecordView.
package com.devlomi.record_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * While [isListenForRecord] is set, pressing starts a recording on the RecordView, releasing
 * finishes it and sliding sideways cancels it; otherwise a tap goes to the OnRecordClickListener.
 */
class RecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var isListenForRecord = true
    private var recordView: RecordView? = null
    private var clickListener: OnRecordClickListener? = null

    init {
        setOnClickListener { clickListener?.onClick(it) }
    }

    fun setRecordView(recordView: RecordView) {
        this.recordView = recordView
    }

    fun setOnRecordClickListener(listener: OnRecordClickListener) {
        clickListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val view = recordView
        if (!isListenForRecord || view == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.start(event.rawX)
            MotionEvent.ACTION_MOVE -> view.move(event.rawX)
            MotionEvent.ACTION_UP -> view.finish()
            MotionEvent.ACTION_CANCEL -> view.cancel()
        }
        return true
    }
}
