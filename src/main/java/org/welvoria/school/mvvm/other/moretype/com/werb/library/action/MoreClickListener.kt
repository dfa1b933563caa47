package org.welvoria.school.mvvm.other.moretype.com.werb.library.action

import android.view.MotionEvent
import android.view.View

/** Receives the clicks of the views a MoreViewHolder passes to addOnClickListener. */
abstract class MoreClickListener {
    abstract fun onItemClick(view: View, position: Int)
    abstract fun onItemLongClick(view: View, position: Int): Boolean
    abstract fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean
}
