/*
 * Posts a showMessage push event on the default EventBus with a fixed message saying the access
 * switch process failed.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.model.eventBus.PushEvent
import org.greenrobot.eventbus.EventBus

internal object StopAccessSwitchProcessRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(
            PushEvent(
                "showMessage",
                "متاسفانه فرایند تغییر دسترسی ناموفق بود،لطفا چند ثانیه بعد مجدد امتحان فرمایید."
            )
        )
    }
}
