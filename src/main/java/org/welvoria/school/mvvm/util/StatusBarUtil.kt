/*
 * Scales each channel by 1 - alpha/255 and sets the status bar colour; for example, alpha 51 keeps
 * 80%, so red 200 becomes 160.
 */
package org.welvoria.school.mvvm.util

import android.app.Activity
import android.graphics.Color

/** Colours the status bar, darkened by [alpha] (0..255). */
object StatusBarUtil {
    @JvmStatic
    fun setColor(activity: Activity, color: Int, alpha: Int) {
        val keep = 1 - alpha / 255f
        activity.window.statusBarColor = Color.rgb(
            (Color.red(color) * keep).toInt(), (Color.green(color) * keep).toInt(), (Color.blue(color) * keep).toInt()
        )
    }
}
