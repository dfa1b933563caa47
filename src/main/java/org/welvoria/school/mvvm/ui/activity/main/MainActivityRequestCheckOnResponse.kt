/*
 * Acts as a no-argument callback that checks the shared live history. When the history has
 * entries, it shows the main loading animation and pops the current fragment. When the history is
 * empty, it shows a not-allowed message with a single confirm button.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.extention.showMessage

internal class MainActivityRequestCheckOnResponse(private val owner: MainActivityRequestCheck) :
    () -> Unit {

    override fun invoke() {
        // The `!!` throws if the parser's history is null, so only a non-null history reaches the
        // size check, and an empty one leads to the message branch.
        if (MApp.dataParser.liveHistory!!.size > 0) {
            val mLoadingView = owner.activity.findViewById<View>(R.id.main_loading_view)
            val mLoadingAnimation = owner.activity.findViewById<LottieAnimationView>(R.id.anim_loading)
            showLoading(mLoadingView, mLoadingAnimation)
            val model = MApp.dataParser.currentLiveDat!![MApp.dataParser.currentLiveDat!!.lastIndex]
            owner.activity.mainViewModel.fragNavController?.popFragment()
        } else {
            showMessage(owner.activity,null,owner.activity.getString(R.string.dontAllow), owner.activity.getString(R.string.yes), null, null)
        }
    }

}
