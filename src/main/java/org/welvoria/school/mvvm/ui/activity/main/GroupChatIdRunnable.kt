/*
 * Finishes opening a newly inserted group chat. Posted by GroupChatIdObserver after the insert, it
 * sets the header title and pageId from the observer's tile and appends that tile to page history.
 */
package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.createTileForHistory

class GroupChatIdRunnable(private val observer: GroupChatIdObserver)
    : Runnable {
    override fun run() {
        observer.mainActivity.setHeaderTitle(observer.itemEvent.title)
        observer.mainActivity.mainViewModel.pageId = observer.itemEvent.serverId.toString()
        MApp.dataParser.pageHistory!!.add(
            createTileForHistory(
                observer.itemEvent.title,
                observer.itemEvent.serverId
            )
        )
    }
}
