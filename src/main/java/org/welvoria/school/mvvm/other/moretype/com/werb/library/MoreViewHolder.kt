package org.welvoria.school.mvvm.other.moretype.com.werb.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.mvvm.other.moretype.com.werb.library.action.MoreClickListener

/**
 * Holder of one row type. MoreAdapter builds it from its class with the values injected into the
 * adapter and the inflated row, then hands each item of the holder's data type to bindData.
 */
abstract class MoreViewHolder<T>(val values: Map<String, Any?> = emptyMap(), open val containerView: View) :
    RecyclerView.ViewHolder(containerView) {

    constructor(itemView: View?) : this(emptyMap(), itemView!!)

    /** The listener of the RegisterItem this holder was built for. */
    var clickListener: MoreClickListener? = null

    abstract fun bindData(data: T, payloads: List<Any>)

    /** Clicks on [view] go to the registered MoreClickListener with this row's position. */
    fun addOnClickListener(view: View) {
        view.setOnClickListener { clickListener?.onItemClick(it, adapterPosition) }
    }
}
