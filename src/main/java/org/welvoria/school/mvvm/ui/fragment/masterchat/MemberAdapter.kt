/*
 * Shows a list of members in a RecyclerView, each row with first name, last name and a picture,
 * with a grey avatar drawable also passed to the image loader. Callers give new lists to differ,
 * which works out the changes away from the main thread and then updates the rows. getItemCount
 * and onBindViewHolder both read differ's current list, so they always agree. A tap on a row's
 * picture or first name passes that row's member to onMemberClicked.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.all_member_item_view.view.*
import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage

class MemberAdapter(
    val onCreateChatClicked: ((Boolean) -> Unit)? = {},
    val onMemberClicked: ((AllMember) -> Unit)? = {}

) : RecyclerView.Adapter<MemberAdapter.ViewHolder>() {
    private var addButton: ImageView? = null
    private var customColor: String? = null

    private var addButtonClicked = false
    // Items count as the same when AllMember's equals says so. Contents count as the same when
    // both id and lastName match, so no other field is compared here.
    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<AllMember>() {
        override fun areItemsTheSame(oldItem: AllMember, newItem: AllMember): Boolean {
            return newItem == oldItem
        }

        override fun areContentsTheSame(oldItem: AllMember, newItem: AllMember): Boolean {
            return newItem.id == oldItem.id && newItem.lastName == oldItem.lastName

        }
    })
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.all_member_item_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes the same current list that getItemCount sizes, so it stays in range for
        // this bind.
        val item = differ.currentList[position]

        holder.itemView.apply {

            // A null or empty first name skips this branch and goes to the next one, which hides
            // the name view.
            if(!item.firstName.isNullOrEmpty()) {
                // A recycled holder may have hidden the name before
                tvUserName.visibility = View.VISIBLE
                tvUserName.text = item.firstName
            }
            else if( item.firstName.isNullOrBlank()) tvUserName.visibility = View.GONE
            else tvUserName.text = item.firstName
            tvUserLastName.text = item.lastName
            // Loads item.pic into ivMemberPic and also hands loadImage the grey avatar drawable.
            loadImage(
                ivMemberPic,
                this.context,
                item.pic,
                ContextCompat.getDrawable(
                    holder.itemView.context,
                    R.drawable.ic_avatar_filled_grey
                ),
                true
            )
            // Listeners are set again on each bind, so a recycled row reports the member it now
            // shows. A null onMemberClicked makes the taps do nothing.
            ivMemberPic.setOnClickListener {
                onMemberClicked?.invoke(item)
            }
            tvUserName.setOnClickListener {
                onMemberClicked?.invoke(item)
            }
        }

    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun setCustomColor(color: String?) {
        customColor = color
    }
}
