/*
 * When posted as a Runnable, it opens the activity's message dialog with internet_error and a yes
 * button, passing null for the remaining arguments.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

/** Tells the user there is no internet connection. */
internal class NetMessageRunnable(private val activity: WelcomeActivity) : Runnable {
    override fun run() {
        activity.showMessage(
            null, activity.getString(R.string.internet_error), activity.getString(R.string.yes), null, null
        )
    }
}
