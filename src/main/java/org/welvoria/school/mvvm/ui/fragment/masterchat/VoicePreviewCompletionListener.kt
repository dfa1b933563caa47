package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.media.MediaPlayer
import android.view.View

/** The recorded voice preview played to its end: back to the start with the play button shown. */
class VoicePreviewCompletionListener(private val runnable: VoicePreviewRunnable) :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        runnable.fragment.mBinding.voicePreviewSeekBar?.progress = 0F
        runnable.fragment.mBinding.btnVoicePreviewPause?.visibility = View.GONE
        runnable.fragment.mBinding.btnVoicePreviewPlay?.visibility = View.VISIBLE
    }
}
