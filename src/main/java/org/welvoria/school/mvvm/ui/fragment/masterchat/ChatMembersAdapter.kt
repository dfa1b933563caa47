/*
 * Shows the members of one chat as RecyclerView rows, each with an avatar, a name, an online dot
 * and a call button. Callers push lists through differ, which compares them off the main thread by
 * member id and equality and then updates the rows. onBindViewHolder reads differ.currentList for
 * each position. The bar color and the current user's id are stored through setters and read at
 * bind time, so they should be set before a list is submitted. Tapping a row's call button hands
 * that member to onCallClicked.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.databinding.ItemViewChatMembersBinding
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember

/**
 * Each click listener reads this property at the moment of the click, so a reassigned handler also
 * applies to rows that are already bound.
 */
class ChatMembersAdapter(
    var onCallClicked: (MChatMember) -> Unit
) : RecyclerView.Adapter<ChatMembersAdapter.ChatMembersViewHolder>() {

    private var barColor: String? = null
    private var color: String? = null
    /**
     * Starts at 0 rather than null, so until setUserId is called only a member whose id is 0 has
     * the call button hidden.
     */
    private var userId: Int? = 0

    inner class ChatMembersViewHolder(val binding: ItemViewChatMembersBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Rows count as the same member when their ids match, and are rebound only when equals reports
     * a change.
     */
    private val differCallBack = object : DiffUtil.ItemCallback<MChatMember>() {
        override fun areItemsTheSame(oldItem: MChatMember, newItem: MChatMember): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MChatMember, newItem: MChatMember): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * currentList is read-only, so every change goes through submitList; getItemCount and
     * onBindViewHolder both read the list from here.
     */
    val differ = AsyncListDiffer(this, differCallBack)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMembersAdapter.ChatMembersViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemViewChatMembersBinding.inflate(inflater)
        return ChatMembersViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ChatMembersAdapter.ChatMembersViewHolder,
        position: Int
    ) {
        val member = differ.currentList[position]
        with(holder) {
            with(binding) {
                with(itemView) {

                    // A new drawable is fetched, tinted grey and passed to loadImage as the
                    // placeholder on every bind.
                    val avatarPlaceHolder: Drawable =
                        ContextCompat.getDrawable(context, R.drawable.ic_avatar_filled_grey)!!
                    avatarPlaceHolder.setColorFilter(
                        ContextCompat.getColor(context, R.color.grey_20),
                        PorterDuff.Mode.SRC_IN
                    )

                    barColor?.let {
                        with(GradientDrawable()) {
                            shape = GradientDrawable.RECTANGLE
                            setColor(Color.parseColor(it))
                            cornerRadius = context.dip2px(25f)
                        }
                    } ?: with(GradientDrawable()) {
                        shape = GradientDrawable.RECTANGLE
                        setColor(ContextCompat.getColor(context, R.color.defaultBarColor))
                        cornerRadius = context.dip2px(25f)
                    }

                    // isOnline is compared with true, so a null value hides the online dot just as
                    // false does.
                    viewOnlineState.isVisible = member.isOnline == true
                    // The current user cannot call themselves
                    ivRtcCall.isVisible = member.id != userId

                    // The listener captures this row's member, so a recycled view gets a new
                    // listener on every bind.
                    ivRtcCall.setOnClickListener {
                        onCallClicked(member)
                    }

                    imvMessageAvatar.loadImage(
                        context,
                        member.pic,
                        avatarPlaceHolder,
                        listener = {
                        }
                    )

                    tvChatMemberName.text = member.lastName
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun setColor(color: String) {
        this.color = color
    }

    fun setBarColor(color: String) {
        barColor = color
    }

    fun setUserId(id: Int) {
        userId = id
    }
}
