/*
 * Applies the bold style at construction to whatever typeface the view already has.
 */
package org.welvoria.school.mvvm.util.viewUtils

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view in bold. */
class MTextViewBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        // The current typeface, including one set from XML attributes, is kept and only the style
        // changes.
        setTypeface(typeface, Typeface.BOLD)
    }
}
