package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

/** Network error while asking for the code: try again asks once more. */
internal class NetMessageRunnable(private val activity: WelcomeActivity) : Runnable {
    override fun run() {
        activity.showMessage(null, activity.getString(R.string.internet_error),
            activity.getString(R.string.try_again), activity.getString(R.string.diconfirm), {
                activity.loginUser()
            })
    }
}
