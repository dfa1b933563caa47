package org.welvoria.school.mvvm.other.moretype.com.werb.library.link

import androidx.annotation.LayoutRes
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.other.moretype.com.werb.library.action.MoreClickListener

/** One row type of a MoreAdapter: its layout, its holder class and the listener its clicks go to. */
data class RegisterItem(
    @LayoutRes val layoutId: Int,
    val clazz: Class<out MoreViewHolder<*>>,
    val clickListener: MoreClickListener? = null
)
