/*
 * Reacts to the lookup of a private chat's member. When no stored chat exists yet, it inserts a
 * new chat entry and a member built from the fragment's chatCreationData, then asks the view model
 * for the new id 200 ms later. Otherwise it writes the existing chat id into the fragment's
 * getChatMessage and opens the chat through createChat.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.os.Handler
import androidx.lifecycle.Observer
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.other.enums.ForumType

class ChatExistenceObserver(private val fragment: MChatMessageFragment) : Observer<MChatMember> {
    override fun onChanged(mChatMember: MChatMember?) {
        // A null member and a mChatId of 0 both count as no existing chat.
        if(mChatMember == null || mChatMember.mChatId == 0){
            val mChat = MChatEntry()
            mChat.chatType = fragment.chatCreationData.chatType.value
            mChat.chatPic = fragment.chatCreationData.pic
            // The title is the first and last names joined by one space, so "A" and "B" give "A
            // B".
            mChat.title = "${fragment.chatCreationData.firstName} ${fragment.chatCreationData.lastName}"
            fragment.viewModel.insertChatEntry(mChat)

            val member = MChatMember()
            member.id = fragment.chatCreationData.userId
            member.firstName = fragment.chatCreationData.firstName
            member.lastName = fragment.chatCreationData.lastName
            member.pic = fragment.chatCreationData.pic
            // The mobile number is copied only for PRIVATE_MOBILE chats.
            if(fragment.chatCreationData.chatType == ForumType.PRIVATE_MOBILE)
                member.mMobile = fragment.chatCreationData.mobile
            fragment.viewModel.insertMChatMember(member)

            // request the new chat's id after a short delay
            Handler().postDelayed({
                fragment.viewModel.getMinChatEntryId()
            }, 200L)
        }else{
            // getChatMessage is the fragment's own, so the id set here is seen by the rest of that
            // chat screen.
            fragment.getChatMessage.id = mChatMember.mChatId
            fragment.getChatMessage.direction = 1
            fragment.createChat(fragment.getChatMessage)
        }
    }
}
