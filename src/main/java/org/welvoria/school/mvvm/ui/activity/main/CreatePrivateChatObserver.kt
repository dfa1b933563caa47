/*
 * Handles the result of a private-chat creation request, taking the chat id from keyValue.key
 * parsed as an Int. The first success, while createPrivateChatId is "0", stores that id and sets
 * the header and pageId from tileData. It also adds a history tile and saves a local MChatEntry of
 * type 1 with the chat title. Finally it pushes a DiscussFragment for the id and posts
 * CreatePrivateChatRunnable 200 ms later. Errors show a long toast with the message.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.Observer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.remote.response.chat.PrivateChatCreationData
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussFragment
import org.welvoria.school.mvvm.util.Resource

class CreatePrivateChatObserver(
    val mainActivity: MainActivity
) : Observer<Resource<PrivateChatCreationData>> {
    override fun onChanged(response: Resource<PrivateChatCreationData>?) {
        when (response) {
            is Resource.Loading, null -> {}
            is Resource.Success -> {
                // The key is parsed before the guard, so a non-numeric key throws
                // NumberFormatException even when the success would be ignored. For example, key
                // "42" gives 42 and the stored id "42".
                val id = response.data!!.keyValue.key.toInt()
                if (mainActivity.mainViewModel.createPrivateChatId == 0.toString()){
                    mainActivity.mainViewModel.createPrivateChatId = id.toString()
                    mainActivity.setHeaderTitle(response.data!!.tileData!!.title)
                    mainActivity.mainViewModel.pageId = response.data!!.tileData!!.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            response.data!!.tileData!!.title,
                            response.data!!.tileData!!.serverId
                        )
                    )
                    // The entry gets only its type and title here before it is handed to
                    // insertChatEntry.
                    val chatEntryDb = MChatEntry()
                    chatEntryDb.chatType = 1
                    chatEntryDb.title = response.data!!.tileData!!.title
                    mainActivity.mainViewModel.insertChatEntry(chatEntryDb)
                    // The fragment gets the same id string stored above, so the stored id and the
                    // opened chat match.
                    mainActivity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        DiscussFragment.newInstance(
                            id.toString(),
                            response.data!!.tileData!!.title
                        )
                    )
                    Handler(Looper.getMainLooper()).postDelayed(
                        CreatePrivateChatRunnable(
                            this,
                            response
                        ), 200
                    )
                }
            }
            is Resource.Error -> {
                if (mainActivity.mainViewModel.createPrivateChatId == 0.toString()) {
                }
                // Shown on every error, whatever id is stored.
                Toast.makeText(mainActivity, response.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
