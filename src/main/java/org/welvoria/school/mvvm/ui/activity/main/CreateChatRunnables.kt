package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.mvvm.data.models.remote.response.chat.GroupChatCreationResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.PrivateChatCreationData
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.util.Resource

// After a created chat has been opened, its guard id goes back to "0" so that the next creation
// can open its chat too (the guard only drops a repeated delivery of the same result).

class CreateChatRunnable(
    private val observer: CreateChatObserver,
    private val response: Resource<ChatCreationResponse>
) : Runnable {
    override fun run() {
        observer.mainActivity.mainViewModel.createMobileChatId = 0.toString()
    }
}

class CreateGroupChatRunnable(
    private val observer: CreateGroupChatObserver,
    private val response: Resource<GroupChatCreationResponse>
) : Runnable {
    override fun run() {
        observer.mainActivity.mainViewModel.createGroupChtId = 0.toString()
    }
}

class CreatePrivateChatRunnable(
    private val observer: CreatePrivateChatObserver,
    private val response: Resource<PrivateChatCreationData>
) : Runnable {
    override fun run() {
        observer.mainActivity.mainViewModel.createPrivateChatId = 0.toString()
    }
}
