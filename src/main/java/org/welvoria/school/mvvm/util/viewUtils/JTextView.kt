/*
 * Sets the text and, on Android 10 (API 29) and later, switches inter-word justification on or
 * off.
 */
package org.welvoria.school.mvvm.util.viewUtils

import android.content.Context
import android.graphics.text.LineBreaker
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view that can justify its text. */
class JTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setText(text: String, justify: Boolean) {
        this.text = text
        // Below API 29 the justify flag is ignored and the text keeps its previous justification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            justificationMode = if (justify) LineBreaker.JUSTIFICATION_MODE_INTER_WORD else LineBreaker.JUSTIFICATION_MODE_NONE
    }
}
