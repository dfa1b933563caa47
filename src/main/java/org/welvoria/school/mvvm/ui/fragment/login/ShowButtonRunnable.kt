/*
 * Used by CodeConfirmResponseObserver to restore the code-submit form. It reapplies styles, shows
 * the submit button and hides the loading animation, which are the same two views
 * ShowLoadingRunnable flips the other way.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.airbnb.lottie.LottieAnimationView

import org.welvoria.school.R

internal class ShowButtonRunnable(private val owner: CodeConfirmResponseObserver) : Runnable {
    override fun run() {
        owner.activity.setStyles()
        owner.activity.findViewById<AppCompatButton>(R.id.btn_login_submit_code).visibility =
            View.VISIBLE
        owner.activity.findViewById<LottieAnimationView>(R.id.loading_code_submit).visibility =
            View.GONE
    }
}
