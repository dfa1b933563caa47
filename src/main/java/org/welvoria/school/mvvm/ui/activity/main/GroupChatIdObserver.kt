/*
 * Decides how to open a group chat from a tile once the local chat entry for it has been looked
 * up. Only the first onChanged acts, because it sets mainActivity.groupChatObserveActive and skips
 * while that flag is true. An entry with a non-empty groupChatId sets the header and adds a
 * history tile. Otherwise a new GROUP entry carrying data.groupChatId is inserted, and
 * GroupChatIdRunnable sets the header, pageId and history 200 ms later.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.os.Handler
import androidx.lifecycle.Observer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData

class GroupChatIdObserver(
    val mainActivity: MainActivity,
    val itemEvent: TileAdapterModel,
    private val data: GroupChatEventData
) : Observer<MChatEntry> {
    override fun onChanged(chatEntry: MChatEntry?) {
        if (!mainActivity.groupChatObserveActive) {
            mainActivity.groupChatObserveActive = true
            // A null entry and an entry with an empty groupChatId both take the insert branch.
            if (chatEntry != null && chatEntry.groupChatId != "") {
                val getChatMessage = GetChatMessage()
                getChatMessage.id = chatEntry.id
                getChatMessage.direction = 1
                // The header uses the stored entry's title, while the history tile uses the tile's
                // title. pageId is left unchanged in this branch.
                mainActivity.setHeaderTitle(chatEntry.title)
                MApp.dataParser.pageHistory!!.add(
                    createTileForHistory(
                        itemEvent.title,
                        itemEvent.serverId
                    )
                )
            } else {
                val chatEntryDb = MChatEntry()
                chatEntryDb.chatType = ForumType.GROUP.value
                chatEntryDb.title = itemEvent.title
                chatEntryDb.groupChatId = data.groupChatId
                mainActivity.mainViewModel.insertChatEntry(chatEntryDb)
                // Handler() binds to the calling thread's looper. LiveData calls onChanged on the
                // main thread, so the runnable runs there.
                Handler().postDelayed(
                    GroupChatIdRunnable(
                        this
                    ), 200
                )
            }
        }
    }
}
