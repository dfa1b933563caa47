/*
 * Offers two Java-static entry points that accept either a file or a path, with the caller's
 * onSuccess callback receiving an IntArray. Both end by handing the callback, context and path to
 * run.
 */
package org.welvoria.school.mvvm.util.waveSeekBarUtils.utils

import android.content.Context
import java.io.File
import kotlin.jvm.JvmStatic
import org.welvoria.school.mvvm.util.waveSeekBarUtils.exception.AmplitudaNotFoundException

object WaveformOptions {
    @JvmStatic
    @Throws(AmplitudaNotFoundException::class, Throwable::class)
    fun getSampleFrom(context: Context, file: File, onSuccess: (IntArray) -> Unit) {
        // This overload only reduces the file to its path and defers to the String overload.
        getSampleFrom(context, file.path, onSuccess)
    }

    @JvmStatic
    @Throws(AmplitudaNotFoundException::class, Throwable::class)
    fun getSampleFrom(context: Context, path: String, onSuccess: (IntArray) -> Unit) {
        run(onSuccess, context, path)

    }
}
