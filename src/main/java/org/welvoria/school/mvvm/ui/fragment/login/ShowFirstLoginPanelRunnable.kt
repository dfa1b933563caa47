/*
 * Returns the phone-number entry screen to its starting state. It hides the SMS wait animation,
 * shows the first panel and the continue button, and restores the button's alpha and clickability,
 * undoing the fade from the login Loading state, before setStyles reapplies styling.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton

import com.airbnb.lottie.LottieAnimationView

import org.welvoria.school.R

internal class ShowFirstLoginPanelRunnable(private val outer: ShowFirstLoginPanel) :
    Runnable {
    override fun run() {
        outer.welcomeActivity.findViewById<LottieAnimationView>(R.id.pb_sms_waiting).visibility = View.GONE
        outer.welcomeActivity.findViewById<RelativeLayout>(R.id.rl_login_inner_first).visibility = View.VISIBLE
        outer.welcomeActivity.findViewById<AppCompatButton>(R.id.btn_login_continue).visibility = View.VISIBLE
        outer.welcomeActivity.findViewById<FrameLayout>(R.id.fl_login_continue).visibility = View.VISIBLE
        // Alpha is set directly rather than animated, so the button reappears at once.
        outer.welcomeActivity.findViewById<AppCompatButton>(R.id.btn_login_continue).alpha = 1f
        outer.welcomeActivity.findViewById<AppCompatButton>(R.id.btn_login_continue).isClickable = true

        outer.welcomeActivity.setStyles()
    }
}
