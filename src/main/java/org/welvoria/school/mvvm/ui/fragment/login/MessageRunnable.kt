/*
 * Shows the view model's error message with retry and dismiss actions, and both reset errorMsg to
 * the send_error text first. Retry calls loginUser again, while dismiss only changes the text of
 * the resend label.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.widget.TextView

import org.welvoria.school.R
import org.welvoria.school.controller.extention.showMessage

internal class MessageRunnable(private val activity: WelcomeActivity) : Runnable {
    override fun run() {
        activity.showMessage(null, activity.viewModel.errorMsg,
            activity.getString(R.string.try_again), activity.getString(R.string.diconfirm), {
                activity.viewModel.errorMsg = activity.getString(R.string.send_error)
                activity.loginUser()
            }) {
            activity.viewModel.errorMsg = activity.getString(R.string.send_error)
            activity.findViewById<TextView>(R.id.tv_sms_resend_waiting).text = "درخواست ارسال مجدد کد"
        }
    }
}
