/*
 * Resumes the voice preview from the seek bar's position. The player seeks to the bar's progress,
 * truncated to whole milliseconds, and then starts, and the pause button replaces the play button.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.view.View

class VoicePreviewPlayClickListener(private val runnable: VoicePreviewRunnable) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        runnable.fragment.mediaPlayer?.let {
            it.seekTo(
                runnable.fragment.mBinding.voicePreviewSeekBar?.progress!!.toInt()
            )
        }
        runnable.fragment.mediaPlayer?.start()
        runnable.fragment.mBinding.btnVoicePreviewPause?.visibility = View.VISIBLE
        runnable.fragment.mBinding.btnVoicePreviewPlay?.visibility = View.GONE
    }
}
