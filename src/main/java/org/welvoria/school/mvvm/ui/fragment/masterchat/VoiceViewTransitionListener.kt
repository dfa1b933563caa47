package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.os.SystemClock
import android.widget.Chronometer
import androidx.constraintlayout.motion.widget.MotionLayout
import org.welvoria.school.R

/**
 * Starts recording when the record motion reaches its end state; the other transition callbacks do
 * nothing.
 */
class VoiceViewTransitionListener(private val fragment: MChatMessageFragment) : MotionLayout.TransitionListener {
    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
    }

    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float
    ) {
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        if (motionLayout != null) {
            // Only the end state reacts here; reaching any other state does not stop recording.
            if(currentId == motionLayout.endState) {
                // The mic tap adds this listener each time: it records once and leaves, so a later
                // tap or the send box's next transition to its end does not start another recording.
                motionLayout.removeTransitionListener(this)
                fragment.voice!!.startRecording()
                // The base is reset to now before starting, so the chronometer counts from zero
                // for each recording.
                fragment.view!!.findViewById<Chronometer>(R.id.chronometer).base =
                    SystemClock.elapsedRealtime()
                fragment.view!!.findViewById<Chronometer>(R.id.chronometer).start()
            }
        }
    }

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float
    ) {
    }

}
