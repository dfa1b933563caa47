// Stand-in for SimpleRatingBar (com.willy.ratingbar): the platform rating bar, whole stars unless the layout sets a step.
package com.willy.ratingbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar

class ScaleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatRatingBar(context, attrs) {
    init {
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "stepSize") == null) stepSize = 1f
    }
}
