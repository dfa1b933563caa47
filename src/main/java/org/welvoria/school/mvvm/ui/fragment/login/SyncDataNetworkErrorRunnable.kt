/*
 * SyncDataObserver posts this on the main looper for a network error; the try-again action calls
 * getSyncData again, and a new failure posts this dialog again.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

/**
 * Shows internet_error. Each try-again tap issues a fresh getSyncData request.
 */
internal class SyncDataNetworkErrorRunnable(private val outer: SyncDataResObserver) : Runnable {
    override fun run() {
        outer.welcomeActivity.showMessage(
            null,
            outer.welcomeActivity.getString(R.string.internet_error),
            outer.welcomeActivity.getString(R.string.try_again),
            null,
            {
                outer.welcomeActivity.viewModel.getSyncData()
            }
        )
    }
}
