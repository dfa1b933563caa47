/*
 * Opens a private chat with a mobile number from a tile once the local chat member for that number
 * has been looked up. Only the first onChanged acts, because it sets
 * observeMobileMemberExistanceCheckActive and skips while that flag is true. A member with a
 * non-zero mChatId opens MChatMessageFragment straight away with a message request for that chat.
 * Otherwise a PRIVATE_MOBILE chat entry and a member are inserted, and MobileMemberRunnable
 * continues 200 ms later.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.os.Handler
import androidx.lifecycle.Observer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.requests.chat.ChatCreationData
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageFragment

class MobileMemberExistanceObserver(
    val mainActivity: MainActivity,
    val itemEvent: TileAdapterModel,
    private val mobile: String
) : Observer<MChatMember> {
    override fun onChanged(member: MChatMember?) {
        if (!mainActivity.observeMobileMemberExistanceCheckActive) {
            mainActivity.observeMobileMemberExistanceCheckActive = true
            // A null member or an mChatId of 0 sends control to the else branch, which creates the
            // records.
            if (member != null && member.mChatId != 0) {
                // The request is keyed by the member's chat id with direction 1, and it is passed
                // to the fragment below.
                val getChatMessage = GetChatMessage()
                getChatMessage.id = member.mChatId
                getChatMessage.direction = 1
                mainActivity.setHeaderTitle(itemEvent.title)
                mainActivity.mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(
                    createTileForHistory(
                        itemEvent.title,
                        itemEvent.serverId
                    )
                )
                // The chat opens as a "ChatMobile" tile opens it, with the request for this chat.
                val data = ChatCreationData()
                // A null tile title becomes an empty last name.
                data.lastName = itemEvent.title ?: ""
                // This is the same number used as memberDb.id in the other branch. For example,
                // "xy1234" gives 1234. A remainder that is not all digits, or that exceeds
                // 2147483647, throws NumberFormatException.
                data.userId = mobile.drop(2).toInt()
                data.mobile = mobile
                data.chatType = ForumType.PRIVATE_MOBILE
                mainActivity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    MChatMessageFragment.newInstance(data, getChatMessage, itemEvent))
            } else {
                // The entry carries only its type and title. The member record holds the
                // number-derived id that MobileMemberRunnable passes on.
                val chatEntryDb = MChatEntry()
                chatEntryDb.chatType = ForumType.PRIVATE_MOBILE.value
                chatEntryDb.title = itemEvent.title
                mainActivity.mainViewModel.insertChatEntry(chatEntryDb)
                val memberDb = MChatMember()
                // member id is the mobile number without its first two characters
                memberDb.id = mobile.drop(2).toInt()
                memberDb.lastName = itemEvent.title
                mainActivity.mainViewModel.insertMChatMember(memberDb)
                // Handler() uses the main looper here, since LiveData delivers onChanged on the
                // main thread.
                Handler().postDelayed(
                    MobileMemberRunnable(
                        this,
                        memberDb
                    ), 200
                )
            }
        }
    }
}
