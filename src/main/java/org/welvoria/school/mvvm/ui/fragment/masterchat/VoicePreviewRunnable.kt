/*
 * Polls the preview player every 10 ms through the fragment's mHandler. Each tick matches the seek
 * bar's maximum to the track duration and its progress to the current position. It also
 * re-attaches the completion, click and drag listeners, which all reach the fragment through this
 * runnable.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import org.welvoria.school.controller.extention.getTimeString

class VoicePreviewRunnable(val fragment: MChatMessageFragment) : Runnable {
    override fun run() {
        if (fragment.mediaPlayer != null) {
            val mCurrentDuration = fragment.mediaPlayer!!.duration
            fragment.mBinding.voicePreviewSeekBar?.setMaxProgress(mCurrentDuration)
            fragment.mBinding.voicePreviewSeekBar?.progress =
                fragment.mediaPlayer!!.currentPosition.toFloat()
            getTimeString(fragment.mediaPlayer!!.currentPosition)
            fragment.mediaPlayer!!
                .setOnCompletionListener(VoicePreviewCompletionListener(this))
            fragment.mBinding.voicePreviewSeekBar
                ?.setOnClickListener(VoicePreviewPlayClickListener(this))
            fragment.mBinding.voicePreviewSeekBar
                .setOnProgressChanged(VoiceSeekBarProgressListener(this))
        }
        // Reposts even when there is no player, so only removing this runnable from mHandler ends
        // the loop.
        fragment.mHandler.postDelayed(this, 10)
    }
}
