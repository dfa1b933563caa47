package org.welvoria.school.mvvm.ui.fragment.login

/** Back from the code panel: brings the first login panel back on the UI thread. */
internal class ShowFirstLoginPanel(val welcomeActivity: WelcomeActivity) : () -> Unit {
    override fun invoke() = welcomeActivity.runOnUiThread(ShowFirstLoginPanelRunnable(this))
}
