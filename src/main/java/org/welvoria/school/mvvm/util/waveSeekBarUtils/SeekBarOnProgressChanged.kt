/*
 * Tells a listener about WaveformSeekBar progress changes, whether they come from code or from a
 * drag.
 */
package org.welvoria.school.mvvm.util.waveSeekBarUtils

interface SeekBarOnProgressChanged {
    fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean)
}
