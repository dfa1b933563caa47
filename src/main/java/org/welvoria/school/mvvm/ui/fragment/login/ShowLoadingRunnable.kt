/*
 * Puts the code-submit form into its waiting state for CodeConfirmResponseObserver. It reapplies
 * styles, hides the submit button and shows the loading animation, the reverse of
 * ShowButtonRunnable.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.airbnb.lottie.LottieAnimationView

import org.welvoria.school.R

internal class ShowLoadingRunnable(private val owner: CodeConfirmResponseObserver) : Runnable {
    override fun run() {
        owner.activity.setStyles()
        owner.activity.findViewById<AppCompatButton>(R.id.btn_login_submit_code).visibility =
            View.GONE
        owner.activity.findViewById<LottieAnimationView>(R.id.loading_code_submit).visibility =
            View.VISIBLE
    }
}
