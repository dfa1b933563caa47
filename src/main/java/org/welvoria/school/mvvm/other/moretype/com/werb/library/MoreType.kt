package org.welvoria.school.mvvm.other.moretype.com.werb.library

import androidx.annotation.LayoutRes

/** The holder class and row layout that a MultiLink picks for one item. */
data class MoreType<T>(val clazz: Class<out MoreViewHolder<*>>, @LayoutRes val layoutId: Int)
