/*
 * Continues MobileMemberExistanceObserver after its inserts. It clears mobileChatObserveActive,
 * asks the view model for the minimum chat entry id, then starts observing with the tile and the
 * member id.
 */
package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.mvvm.data.models.db.chat.MChatMember

class MobileMemberRunnable(
    private val observer: MobileMemberExistanceObserver,
    private val member: MChatMember
) : Runnable {
    override fun run() {
        observer.mainActivity.mobileChatObserveActive = false
        observer.mainActivity.mainViewModel.getMinChatEntryId()
        observer.mainActivity.observeMinChatId(observer.itemEvent, member.id)
    }
}
