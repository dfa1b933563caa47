/*
 * Reacts to the result of a chat-creation request. A success with a chat id opens the new chat: it
 * stores the id, sets the header title and pageId from tileData, adds a history tile, pushes a
 * DiscussFragment and posts CreateChatRunnable 200 ms later on the main looper. An error shows the
 * Resource message as a long toast.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.Observer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussFragment
import org.welvoria.school.mvvm.util.Resource

class CreateChatObserver(
    val mainActivity: MainActivity
) : Observer<Resource<ChatCreationResponse>> {
    override fun onChanged(response: Resource<ChatCreationResponse>?) {
        when (response) {
            is Resource.Loading, null -> {}
            is Resource.Success -> {
                // A success with null data or a null chatId does nothing: no navigation and no
                // toast.
                response.data?.chatId?.let { chatId ->
                    if (mainActivity.mainViewModel.createMobileChatId == 0.toString()) {
                        mainActivity.mainViewModel.createMobileChatId = chatId.toString()
                        // tileData must be non-null on success, because each !! on it throws
                        // otherwise.
                        mainActivity.setHeaderTitle(response.data!!.tileData!!.title)
                        mainActivity.mainViewModel.pageId = response.data!!.tileData!!.serverId.toString()
                        MApp.dataParser.pageHistory!!.add(
                            createTileForHistory(
                                response.data!!.tileData!!.title,
                                response.data!!.tileData!!.serverId
                            )
                        )
                        mainActivity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                            DiscussFragment.newInstance(
                                chatId.toString(),
                                response.data!!.tileData!!.title
                            )
                        )
                        // The runnable gets this observer and the response, and runs 200 ms after
                        // the push above.
                        Handler(Looper.getMainLooper()).postDelayed(CreateChatRunnable(this, response), 200)
                    }
                }
            }
            is Resource.Error -> {
                if (mainActivity.mainViewModel.createMobileChatId == 0.toString()) {
                }
                // The toast is shown on every error, whatever id is stored.
                Toast.makeText(mainActivity, response.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
