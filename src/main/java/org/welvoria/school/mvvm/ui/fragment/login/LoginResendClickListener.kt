/*
 * Handles the resend tap on the login code step: it stops the activity's timer, marks no message
 * as received, and then swaps the code section back for the phone-entry section in two chained 500
 * ms fades. The first fade hides the code section. Only in its end action are the code input and
 * the separate code fields cleared and that section removed from layout, and only then does the
 * second fade start. The second fade's start action restores the continue button and hides the SMS
 * waiting animation, then reapplies styles.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.airbnb.lottie.LottieAnimationView
import org.welvoria.school.R

class LoginResendClickListener(private val activity: WelcomeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.destroyTimer()
        // postValue hands false to the main thread to be set later rather than at once, so
        // observers see it only after this click returns.
        activity.viewModel.isMessageReceived.postValue(false)
        activity.findViewById<RelativeLayout>(R.id.rl_login_inner_sec).animate()
            .alpha(0f)
            .apply {
                duration = 500
                withEndAction {
                    activity.findViewById<AppCompatEditText>(R.id.et_code).text?.clear()
                    activity.codeFieldsClear()
                    activity.findViewById<RelativeLayout>(R.id.rl_login_inner_sec).visibility =
                        View.GONE
                    activity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).animate()
                        .alpha(1f)
                        .apply {
                            duration = 500
                            withStartAction {
                                activity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).visibility =
                                    View.VISIBLE
                                activity.findViewById<FrameLayout>(R.id.fl_login_continue).visibility =
                                    View.VISIBLE
                                activity.findViewById<AppCompatButton>(R.id.btn_login_continue).visibility =
                                    View.VISIBLE
                                activity.findViewById<AppCompatButton>(R.id.btn_login_continue).alpha =
                                    1f
                                activity.findViewById<AppCompatButton>(R.id.btn_login_continue).isClickable =
                                    true
                                activity.findViewById<LottieAnimationView>(R.id.pb_sms_waiting).visibility =
                                    View.GONE

                                activity.setStyles()
                            }
                        }
                }
            }
    }
}
