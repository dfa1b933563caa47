/*
 * Posts an OPEN_DRAWER PushEvent on the default EventBus, so whatever subscribes to that event
 * reacts to the tap.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.view.View
import org.welvoria.school.model.eventBus.PushEvent
import org.greenrobot.eventbus.EventBus

object OpenDrawerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(PushEvent("OPEN_DRAWER"))
    }
}
