/*
 * Converts a dp count into pixels using the display density of the given context.
 */
package org.welvoria.school.mvvm.util.waveSeekBarUtils.utils

import android.content.Context
import android.util.TypedValue

object Utils {
    /**
     * The context must not be null, or the assertion throws.
     */
    fun dp(context: Context?, dp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(), context!!.resources.displayMetrics
        )
    }

}
