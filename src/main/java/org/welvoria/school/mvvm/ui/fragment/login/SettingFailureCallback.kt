/*
 * A no-argument function that, when invoked, starts the view model's global sync.
 */
package org.welvoria.school.mvvm.ui.fragment.login

class SettingFailureCallback(val activity: WelcomeActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.globalSync()
    }
}
