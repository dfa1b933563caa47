/*
 * Shows a fixed error message with a try-again label. One callback calls getSyncData again to
 * restart the sync, and the other does nothing.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

internal class SyncDataErrorRunnable(private val outer: SyncDataResObserver) : Runnable{
    override fun run() {
        outer.welcomeActivity.showMessage(
            null,
            "دریافت اطلاعات با مشکل مواجه شده است.",
            outer.welcomeActivity.getString(R.string.try_again),
            null,
            {
                outer.welcomeActivity.viewModel.getSyncData()
            },
            {
            }
        )
    }
}
