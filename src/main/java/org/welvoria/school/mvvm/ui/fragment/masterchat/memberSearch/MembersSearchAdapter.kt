/*
 * Shows member search results in a RecyclerView, each row with an avatar, full name, online dot
 * and call button. The rows are held by an AsyncListDiffer. Callers hand new lists to differ,
 * which diffs them off the main thread and then updates currentList, which both onBindViewHolder
 * and getItemCount read. Taps on the name and the call icon go to the optional callbacks given to
 * the constructor.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_member_search_row.view.*

import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch

class MembersSearchAdapter(
  val  onMessengerClicked: ((MembersSearch, View) -> Unit)? = { _, _ -> },
   val onCallClicked: ((MembersSearch) -> Unit)? = { _->},
) :
    RecyclerView.Adapter<MembersSearchAdapter.ViewHolder>() {

    // Rows match by appUserId, so a refreshed member is rebound or moved in place instead of being
    // removed and reinserted. A changed field is detected through equals on MembersSearch.
    private val differCallback = object : DiffUtil.ItemCallback<MembersSearch>() {
        override fun areItemsTheSame(oldItem: MembersSearch, newItem: MembersSearch): Boolean {
            return oldItem.appUserId == newItem.appUserId
        }

        override fun areContentsTheSame(oldItem: MembersSearch, newItem: MembersSearch): Boolean {
            return oldItem == newItem
        }
    }
    val differ = AsyncListDiffer(this, differCallback)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_member_search_row, parent, false)

        return ViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.itemView.apply {

            item.pic?.let {
                imv_message_avatar.loadImage(
                    context,
                    it,
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.ic_avatar_filled_grey
                    ),
                    true,

                    )
            }

            tv_online_member_name.text = item.firstName + " " + item.lastName
            view_online_state.visibility = if (item.isOnline) View.VISIBLE else View.GONE
            tv_online_member_name.setOnClickListener {
                // Inside apply, this is the row's itemView, so the callback receives the whole row
                // rather than the name TextView.
                onMessengerClicked?.invoke(item,this)
            }
            iv_rtc_call.setOnClickListener {
                onCallClicked?.invoke(item)
            }

        }
    }







    override fun getItemCount(): Int {
        return differ.currentList.size
    }
}
