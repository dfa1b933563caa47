/*
 * Updates the chat header whenever the member count changes. Group chats show the count and open a
 * ChatMembersDialog on tap. Every other chat type instead asks the view model for the online
 * status of chatId.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.widget.TextView
import androidx.lifecycle.Observer
import org.welvoria.school.R
import org.welvoria.school.mvvm.other.enums.ForumType

class MembersCountObserver(private val fragment: MChatMessageFragment,private val chatId: Int) : Observer<Int> {
    override fun onChanged(membersCount: Int?) {
        if(fragment.chatCreationData.chatType == ForumType.GROUP) {
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus).text = "$membersCount کاربر "
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus).setOnClickListener {
                // The dialog gets getChatMessage.id as it stands at tap time, not when the
                // listener was set.
                ChatMembersDialog.newInstance(fragment.getChatMessage.id)
                    .show(fragment.childFragmentManager, "ChatMembersDialog")
            }
        }else{
            fragment.viewModel.getMemberOnlineStatus(chatId)
        }
    }
}
