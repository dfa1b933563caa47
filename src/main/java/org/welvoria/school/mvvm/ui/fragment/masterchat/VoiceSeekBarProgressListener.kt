/*
 * Seeks the preview player to the seek bar's progress, truncated to whole milliseconds. This
 * happens only when a player exists and the change came from the user; any other progress change
 * leaves playback alone.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import org.welvoria.school.mvvm.util.waveSeekBarUtils.SeekBarOnProgressChanged
import org.welvoria.school.mvvm.util.waveSeekBarUtils.WaveformSeekBar

class VoiceSeekBarProgressListener(private val runnable: VoicePreviewRunnable) :
    SeekBarOnProgressChanged {
    override fun onProgressChanged(
        waveformSeekBar: WaveformSeekBar,
        progress: Float,
        fromUser: Boolean
    ) {
        val player = runnable.fragment.mediaPlayer
        if (player != null && fromUser) {
            runnable.fragment.mediaPlayer!!.seekTo(progress.toInt())
        }
    }
}
