package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.controller.extention.appForceLogOut
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeActivity

/** Drawer "Exit": logs the user out and opens the launcher, as a forced log-out does. */
class ExitEventAction(private val listener: DrawerClickListener) : () -> Unit {
    override fun invoke() = appForceLogOut(listener.activity, WelcomeActivity())
}
