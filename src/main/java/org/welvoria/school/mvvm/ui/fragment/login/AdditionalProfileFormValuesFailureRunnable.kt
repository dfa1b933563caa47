/*
 * Reports a failed form submission in a dialog that has a retry button and no second button label.
 * Retry reloads the form's data for the current form id, and the second callback closes the
 * activity.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

internal class AdditionalProfileFormValuesFailureRunnable(private val activity: WelcomeActivity) :
    Runnable {
    override fun run() {
        activity.showMessage(
            null, activity.getString(R.string.submit_failed),
            activity.getString(R.string.try_again), null, {
                // profileAdditional must be non-null here, or the !! throws.
                activity.viewModel.getProfileAdditionalFormByData(
                    activity.profileAdditional!!.profileFormId.toInt(),
                    0
                )
            }, {
                activity.finish()
            })
    }
}
