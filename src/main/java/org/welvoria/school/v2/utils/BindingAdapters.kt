/*
 * Lets layouts set a view's visibility through an "isVisible" binding attribute.
 */
package org.welvoria.school.v2.utils

import android.view.View
import androidx.databinding.BindingAdapter

@BindingAdapter("isVisible")
fun bindIsVisible(view: View, visible: Boolean) {
    if (visible) view.show() else view.hide()
}
