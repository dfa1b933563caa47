/*
 * Plays the splash video. It records a splash-shown event through the view model, shows the splash
 * frame and hides the main container, then plays the activity's video resource. When playback ends
 * it sets videoComplete and calls checkSplashType.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import java.text.SimpleDateFormat
import java.util.Date
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.util.ScalableVideoView

class PlaySplashRunnable(private val activity: WelcomeActivity) : Runnable {
    override fun run() {
        // log app event

        activity.viewModel.setSplashEvent(AppEvents(
            0,
            "APP_EVENT_SHOW_SPLASH",
            SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa").format(Date())
        ))


        // play video

        activity.findViewById<FrameLayout>(R.id.fl_splash).visibility = View.VISIBLE
        activity.findViewById<MotionLayout>(R.id.ll_container).visibility = View.GONE
        val vidUri: Uri =
            Uri.parse("android.resource://" + activity.packageName + "/" + activity.videoId)
        activity.findViewById<ScalableVideoView>(R.id.splash_video).apply {
            setVideoURI(vidUri)
            start()
            setOnCompletionListener {
                activity.videoComplete = true
                activity.checkSplashType()

            }
        }
    }
}
