/*
 * Posts two UI-thread tasks in order: hide the splash first, then schedule the welcome transition.
 */
package org.welvoria.school.mvvm.ui.fragment.login

internal class CheckSplashTypeRunnable(val activity: WelcomeActivity) : Runnable {
    override fun run() {
        activity.runOnUiThread(SplashFinishRunnable(this))
        activity.runOnUiThread(SplashDelayRunnable(this))
    }
}
