/*
 * Handles the resend tap on the registration step and returns the user from the registration panel
 * to the phone-entry section. After the timer is stopped and the received flag is reset, the
 * registration panel fades out for 500 ms. Its end action switches the window to resize for the
 * soft keyboard, clears the code input and the code fields, and removes the panel from layout.
 * Only then does the phone section fade in over 500 ms. Its start action shows the icon, restores
 * a visible, opaque and clickable continue button, and hides the SMS waiting animation before
 * styles are reapplied.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import org.welvoria.school.R

class RegisterResendClickListener(private val activity: WelcomeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.destroyTimer()
        activity.viewModel.isMessageReceived.postValue(false)
        activity.findViewById<RelativeLayout>(R.id.rl_register).animate()
            .alpha(0f)
            .apply {
                duration = 500
                withEndAction {
                    // SOFT_INPUT_ADJUST_RESIZE makes the window shrink to fit above the keyboard
                    // instead of panning, which applies to the phone section shown next.
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    activity.findViewById<AppCompatEditText>(R.id.et_code).text?.clear()
                    activity.codeFieldsClear()
                    activity.findViewById<RelativeLayout>(R.id.rl_register).visibility =
                        View.GONE
                    activity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).animate()
                        .alpha(1f)
                        .apply {
                            duration = 500
                            withStartAction {
                                activity.showIcon()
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
