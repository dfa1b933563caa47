/*
 * Shown when the additional profile form cannot be fetched: a dialog offers to retry the request
 * for the same form id or to close the welcome activity.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

internal class AdditionalProfileFailureRunnable(private val activity: WelcomeActivity) : Runnable {
    override fun run() {
        activity.showMessage(
            null, activity.getString(R.string.failed_receive_data),
            activity.getString(R.string.try_again), activity.getString(R.string.diconfirm), {
                // profileAdditional must already be set here, or the !! throws when retry is
                // tapped.
                activity.viewModel.getProfileAdditionalForm(activity.profileAdditional?.profileFormId!!.toInt())
            }, {
                activity.finish()
            })
    }
}
