package org.welvoria.school.mvvm.util.waveSeekBarUtils.utils

import android.content.Context
import linc.com.amplituda.Amplituda
import org.welvoria.school.mvvm.util.waveSeekBarUtils.exception.AmplitudaNotFoundException
import java.io.File

/** Reads the amplitudes of the audio file at [path] and hands them to [onSuccess]. */
@Throws(AmplitudaNotFoundException::class)
fun run(onSuccess: (IntArray) -> Unit, context: Context, path: String) {
    if (!File(path).isFile) throw AmplitudaNotFoundException(path)
    Amplituda(context).fromPath(path).amplitudesAsList(object : Amplituda.ListCallback {
        override fun onSuccess(amplitudes: List<Int>?) {
            amplitudes?.let { onSuccess(it.toIntArray()) }
        }
    })
}
