/*
 * Clips an image view's drawing to an oval that fills its bounds, and crops the image to fill that
 * area. A square view gives a circle.
 */
package org.welvoria.school.mvvm.util.viewUtils

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An image view clipped to a circle. */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    init {
        scaleType = ScaleType.CENTER_CROP
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        // Without this the outline would only shape the shadow; the image would still draw as a
        // rectangle.
        clipToOutline = true
    }
}
