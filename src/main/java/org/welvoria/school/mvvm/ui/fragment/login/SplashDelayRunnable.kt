/*
 * Schedules the welcome animation. After splashDuration it gives ll_container the
 * main_welcome_motion transition and the activity's listener, then plays the transition to its
 * end.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.os.Handler

import androidx.constraintlayout.motion.widget.MotionLayout

import org.welvoria.school.R

internal class SplashDelayRunnable(private val owner: CheckSplashTypeRunnable) : Runnable {
    override fun run() {
        // Written to the activity before it is read below, so the delay is 500 ms.
        owner.activity.splashDuration = 500.toLong()
        // Handler() binds to the current thread's looper, which is the main one because this runs
        // through runOnUiThread.
        Handler().postDelayed({
            owner.activity.findViewById<MotionLayout>(R.id.ll_container)
                .setTransition(R.id.main_welcome_motion)
            // The listener is attached before transitionToEnd so that it receives this
            // transition's callbacks.
            owner.activity.findViewById<MotionLayout>(R.id.ll_container)
                .setTransitionListener(owner.activity.mainMotionTransitionListener)
            owner.activity.findViewById<MotionLayout>(R.id.ll_container).transitionToEnd()
        }, owner.activity.splashDuration)
    }
}
