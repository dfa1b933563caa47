/*
 * Shows call history records in a RecyclerView. An AsyncListDiffer holds the current list, works
 * out the changes when a new list is submitted and sends the updates to this adapter. Each bound
 * row gets its record through data binding, a picture loaded from the record's pic with a fallback
 * drawable, and a status icon chosen from the record's status code. The row's video-call view
 * passes that record to the constructor callback.
 */
package org.welvoria.school.mvvm.ui.fragment.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat.getDrawable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.databinding.ItemCallHistoryBinding
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory

/**
 * onCallClicked defaults to a no-op, so tapping a row's call view does nothing unless a callback
 * is given.
 */
class CallHistoryAdapter(
    val onCallClicked: (CallHistory) -> Unit = {}
) :
    RecyclerView.Adapter<CallHistoryAdapter.VHCallHistory>() {

    // Holds the record of the most recently bound row and is overwritten on every onBindViewHolder
    // call, so outside that call it is not tied to any one row.
    lateinit var items: CallHistory

    inner class VHCallHistory(val binding: ItemCallHistoryBinding) :
        RecyclerView.ViewHolder(binding.root)

    // Rows are matched by id, and a matched row is rebound only when the records differ by equals.
    private val differCallBack = object : DiffUtil.ItemCallback<CallHistory>() {
        override fun areItemsTheSame(oldItem: CallHistory, newItem: CallHistory): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: CallHistory, newItem: CallHistory): Boolean {
            return oldItem == newItem
        }
    }

    // Must come after differCallBack, because property initializers run in order; the differ
    // reports list changes straight to this adapter.
    val differ = AsyncListDiffer(this, differCallBack)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHCallHistory {
        // The cast throws if item_call_history does not inflate to an ItemCallHistoryBinding.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_call_history,
            parent,
            false
        ) as ItemCallHistoryBinding
        return VHCallHistory(binding)
    }

    override fun onBindViewHolder(holder: VHCallHistory, position: Int) {
        items = differ.currentList[position]

        with(holder.binding) {
            recyclerData = this@CallHistoryAdapter.items

            // No placeholder is shown while the image loads; on failure the user drawable is set
            // as the view's background, not as its image.
            ivCallHistoryImage.loadImage(holder.itemView.context, items.pic, placeHolder = null,
                doWhenLoadFailed = {
                    ivCallHistoryImage.background = getDrawable(
                        holder.itemView.context,
                        R.drawable.ic_user
                    )
                })

            // Status 0 shows the missed-call icon, 1 and 3 share the bottom-left arrow, and 2
            // shows the top-right arrow.
            when (items.status) {
                0 -> ivStatusCallHistory.setImageDrawable(
                    getDrawable(
                        holder.itemView.context,
                        R.drawable.ic_call_missed
                    )
                )
                1, 3 -> ivStatusCallHistory.setImageDrawable(
                    getDrawable(
                        holder.itemView.context,
                        R.drawable.ic_arrow_bottom_left
                    )
                )
                2 -> ivStatusCallHistory.setImageDrawable(
                    getDrawable(
                        holder.itemView.context,
                        R.drawable.ic_arrow_top_right
                    )
                )
            }
            // The listener reads recyclerData from this row's own binding when tapped, not the
            // shared items field, so the callback gets the tapped row's record even after other
            // rows have been bound.
            imgVideoCall.setOnClickListener {
                onCallClicked(recyclerData!!)
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    // Uses the same list as the adapter; position must be inside the differ's current list or the
    // lookup throws.
    fun getCallHistory(position: Int): CallHistory {
        return differ.currentList[position]
    }

}
