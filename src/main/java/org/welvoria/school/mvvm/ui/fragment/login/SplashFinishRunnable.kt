/*
 * Ends the splash screen by hiding the splash frame, showing the motion container and stopping the
 * splash video. It is posted before SplashDelayRunnable, so the container is already visible when
 * the welcome transition is scheduled.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.motion.widget.MotionLayout

import org.welvoria.school.R
import org.welvoria.school.mvvm.util.ScalableVideoView

internal class SplashFinishRunnable(private val owner: CheckSplashTypeRunnable) : Runnable {
    override fun run() {
        val fl_splash = owner.activity.findViewById<FrameLayout>(R.id.fl_splash)
        fl_splash.visibility = View.GONE
        val ll_container = owner.activity.findViewById<MotionLayout>(R.id.ll_container)
        ll_container.visibility = View.VISIBLE
        val splashVideo = owner.activity.findViewById<ScalableVideoView>(R.id.splash_video)
        splashVideo.stopPlayback()
    }
}
