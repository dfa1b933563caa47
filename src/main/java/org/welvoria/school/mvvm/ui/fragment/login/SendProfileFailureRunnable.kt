/*
 * After a failed profile submission, shows a retry message. Choosing try again resubmits the
 * additional profile form, while the negative action finishes the activity.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

class SendProfileFailureRunnable(val activity: WelcomeActivity) : Runnable {
    override fun run() {
        // Retrying throws a NullPointerException if profileAdditional or its profileFormId is
        // null.
        showMessage(
            activity,
            null,
            activity.getString(R.string.submit_failed),
            activity.getString(R.string.try_again),
            null,
            onOkCallBack = {
                activity.viewModel.sendProfileAdditionalForm(
                    activity.profileAdditional?.profileFormId!!.toInt(),
                    activity.profileAdditionalMapData
                )
            },
            noAction = {
                activity.finish()
            }
        )
    }
}
