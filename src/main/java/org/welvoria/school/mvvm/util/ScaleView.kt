package org.welvoria.school.mvvm.util

import android.view.View

/** Scales [target] from [from] to [to], then hides this view when it scaled down to nothing. */
fun View.scaleView(target: View, from: Float, to: Float) {
    target.scaleX = from
    target.scaleY = from
    target.animate().scaleX(to).scaleY(to).setDuration(300).withEndAction {
        if (to == 0f) visibility = View.GONE
    }.start()
}
