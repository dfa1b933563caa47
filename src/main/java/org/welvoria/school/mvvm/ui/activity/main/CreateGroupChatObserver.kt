/*
 * Handles the result of a group-chat creation request. The first success, while
 * mainViewModel.createGroupChtId is still "0", stores the returned chat id, takes the header title
 * and pageId from tileData and adds a history tile. It then posts CreateGroupChatRunnable with the
 * response after 200 ms. Unlike the other creation observers, it pushes no fragment itself. Errors
 * show the message as a long toast.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.Observer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.remote.response.chat.GroupChatCreationResponse
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.util.Resource

class CreateGroupChatObserver(
    val mainActivity: MainActivity
) : Observer<Resource<GroupChatCreationResponse>> {
    override fun onChanged(response: Resource<GroupChatCreationResponse>?) {
        when (response) {
            is Resource.Loading, null -> {}
            is Resource.Success -> {
                response.data!!.result
                // Null data throws at the !! on this line, before any state is touched.
                val chatId = response.data!!.chatId
                // Once a real id is stored, later successes stop at this check and change nothing.
                if (mainActivity.mainViewModel.createGroupChtId == 0.toString()) {
                    // tileData must be a TileAdapterModel, since any other type throws
                    // ClassCastException here.
                    val chatEntryDb = response.data!!.tileData as TileAdapterModel
                    mainActivity.mainViewModel.createGroupChtId = chatId.toString()
                    mainActivity.setHeaderTitle(chatEntryDb.title)
                    mainActivity.mainViewModel.pageId =
                        chatEntryDb.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            chatEntryDb.title,
                            chatEntryDb.serverId
                        )
                    )
                    val getChatMessage = GetChatMessage(chatId, 0, 0)
                    Handler(Looper.getMainLooper()).postDelayed(
                        CreateGroupChatRunnable(
                            this,
                            response
                        ), 200
                    )
                }
            }
            is Resource.Error -> {
                if (mainActivity.mainViewModel.createGroupChtId == 0.toString()) {
                }
                // The message comes from the Resource and is shown whatever id is stored.
                Toast.makeText(mainActivity, response.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
