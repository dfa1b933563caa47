/*
 * Shows chat messages in a RecyclerView, with list changes diffed off the main thread by
 * AsyncListDiffer and rows matched by message id. Each row's view type combines whether someone
 * else sent the message with its message type. Binding marks received messages as seen through the
 * view model, then has ChatElementFactory build the row's content inside one shared layout.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.RowChatMessageBinding
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.other.enums.MessageType

class MChatMessageAdp(
    val appUserId: Int? = 0,
    val viewModel: MChatMessageViewModel,
    val viewLifeCycleOwner: LifecycleOwner,
    val mNavigation: BaseFragment.FragmentNavigation
) : RecyclerView.Adapter<MChatMessageAdp.ViewHolder>() {

    /**
     * Rows count as the same message when ids match; they are redrawn only when equals on
     * VChatMessages reports a change.
     */
    private val differCallBack = object : DiffUtil.ItemCallback<VChatMessages>() {
        override fun areItemsTheSame(oldItem: VChatMessages, newItem: VChatMessages): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: VChatMessages, newItem: VChatMessages): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * Callers replace the shown list through this differ; every position lookup reads its
     * currentList.
     */
    val differ = AsyncListDiffer(this, differCallBack)

    override fun getItemViewType(position: Int): Int {
        val element = differ.currentList[position]
        // Messages from other users are offset by 10 from the user's own messages
        var initViewType: Int =
            if (appUserId == null || appUserId != element.senderId) 10 else 0
        // For example, another user's photo yields 10 + PHOTO.value. Call history ignores the
        // sender offset, and an unknown type gives -1.
        return when (element.messageType) {
            MessageType.TEXT.value -> initViewType + MessageType.TEXT.value
            MessageType.PHOTO.value -> initViewType + MessageType.PHOTO.value
            MessageType.AUDIO.value -> initViewType + MessageType.AUDIO.value
            MessageType.VIDEO.value -> initViewType + MessageType.VIDEO.value
            MessageType.FILE.value -> initViewType + MessageType.FILE.value
            MessageType.CallHistory.value -> MessageType.CallHistory.value
            else -> -1
        }
    }

    override fun getItemCount(): Int = differ.currentList.size

    inner class ViewHolder(val binding: RowChatMessageBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * The viewType is not used here; every row inflates the same layout, and its content is chosen
     * at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RowChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = differ.currentList[position]

        // This runs on every bind, including rebinds while scrolling, until the list delivers the
        // message with a changed status.
        if (message.sendStatus == "received") {
            viewModel.updateToSeenChatMessageStatus(message.id, "seen")
        }

        val cEFactory = ChatElementFactory(
            ChatElementImp(
                holder.itemView.context,
                holder.binding.flChatMessage,
                message,
                getItemViewType(position),
                message.senderId == appUserId,
                viewModel,
                viewLifeCycleOwner,
                mNavigation,
            )
        )

        cEFactory.createChatElement()
    }
}
