/*
 * Reacts to the lookup of a group chat entry. With no entry, or an empty groupChatId, it inserts a
 * GROUP entry titled with chatCreationData.lastName and calls createChat 200 ms later. Otherwise
 * it copies the entry's id into getChatMessage and calls createChat at once.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.os.Handler
import androidx.lifecycle.Observer
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.other.enums.ForumType

class GroupChatIdObserver(private val fragment: MChatMessageFragment): Observer<MChatEntry> {
    override fun onChanged(chatEntry: MChatEntry?) {
        if(chatEntry == null || chatEntry.groupChatId == ""){
            val mChat = MChatEntry()
            mChat.chatType = ForumType.GROUP.value
            mChat.title = fragment.chatCreationData.lastName
            // groupChatEventData and its groupChatId must both be non-null here, or this line
            // throws.
            mChat.groupChatId = fragment.chatCreationData.groupChatEventData?.groupChatId!!
            fragment.mainViewModel.insertChatEntry(mChat)

            // create the chat after a short delay
            Handler().postDelayed({
                fragment.createChat(fragment.getChatMessage)
            }, 200L)
        }else{
            fragment.getChatMessage.id = chatEntry.id
            fragment.getChatMessage.direction = 1
            fragment.createChat(fragment.getChatMessage)
        }
    }
}
