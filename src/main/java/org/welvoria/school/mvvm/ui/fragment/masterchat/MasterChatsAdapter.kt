/*
 * Binds chat entries to rows through an AsyncListDiffer, which diffs submitted lists off the main
 * thread and then drives getItemCount and onBindViewHolder from currentList. Each bind fills the
 * row's texts and avatar. It also sets new listeners that capture that row's entry, so each
 * callback gets the entry bound last.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.R
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.utils.getTimeFormDateTime
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.data.models.constants.INVOKE_CHAT
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry

/**
 * The chat list: title, last message, date and unread count of each chat. A tap opens the chat
 * (Event INVOKE_CHAT with the entry as JSON) after onEntryClicked; the avatar reports
 * onAvatarClicked; a long press reports onEntryLongClicked.
 */
class MasterChatsAdapter(
    val onEntryClicked: ((MChatEntry) -> Unit)? = {},
    val onAvatarClicked: ((MChatEntry) -> Unit)? = {},
    val onEntryLongClicked: ((MChatEntry) -> Unit)? = {}
) : RecyclerView.Adapter<MasterChatsAdapter.ViewHolder>() {

    // Rows are matched by id, and a matched row is rebound only when its last message, unread
    // count, title or picture differs.
    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<MChatEntry>() {
        override fun areItemsTheSame(oldItem: MChatEntry, newItem: MChatEntry) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: MChatEntry, newItem: MChatEntry) =
            oldItem.lastMessage == newItem.lastMessage && oldItem.unReadCount == newItem.unReadCount &&
                    oldItem.title == newItem.title && oldItem.chatPic == newItem.chatPic
    })

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_master_chat_entry, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = differ.currentList[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_chat_entry_title).text = item.title
            findViewById<TextView>(R.id.tv_chat_entry_last_message).text = item.lastMessage
            findViewById<TextView>(R.id.tv_chat_entry_date).text = getTimeFormDateTime(item.lastMessageDate)
            val unread = findViewById<TextView>(R.id.tv_chat_entry_unread)
            unread.text = item.unReadCount.toString()
            // The badge is hidden at zero. For example, unReadCount 0 gives GONE, while 3 shows
            // "3".
            unread.visibility = if (item.unReadCount > 0) View.VISIBLE else View.GONE
            val avatar = findViewById<ImageView>(R.id.iv_chat_entry_pic)
            // With an empty chatPic the placeholder is set explicitly, which also replaces any
            // picture a recycled row still shows from an earlier entry.
            if (item.chatPic.isNotEmpty()) Glide.with(avatar).load(item.chatPic.getFullUrl()).into(avatar)
            else avatar.setImageResource(R.drawable.ic_avatar_filled_grey)
            avatar.setOnClickListener { onAvatarClicked?.invoke(item) }
            setOnClickListener {
                onEntryClicked?.invoke(item)
                // The callback runs first, then the chat is opened over the event bus. The entry
                // goes as Gson JSON, so the receiver gets a serialized copy rather than this
                // object.
                EventBus.getDefault().post(Event(INVOKE_CHAT, TileAdapterModel(), Gson().toJson(item)))
            }
            setOnLongClickListener {
                onEntryLongClicked?.invoke(item)
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                true
            }
        }
    }

    override fun getItemCount(): Int = differ.currentList.size
}
