package org.welvoria.school.mvvm.util

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A video view that fills the size its layout gives it. */
class ScalableVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
}
