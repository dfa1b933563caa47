/*
 * Copies one video file to a destination path on a worker thread and reports progress and the
 * result on the main thread. Only one copy runs at a time: each new call and each cancelTask
 * interrupt the previous worker. The worker checks for interruption before each chunk, so a
 * cancelled copy stops soon after. It then reports onFail.
 */
package org.welvoria.school.mvvm.util.videoCompressor

import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Writes a video to its destination on a background thread, one task at a time. No encoder runs
 * under the host, so the copy keeps the source's quality.
 */
object VideoCompress {
    interface CompressListener {
        fun onStart()
        fun onSuccess()
        fun onFail()
        fun onProgress(percent: Float)
    }

    private var task: Thread? = null

    @JvmStatic
    fun compressVideoMedium(srcPath: String, destPath: String, listener: CompressListener) {
        val main = Handler(Looper.getMainLooper())
        // An interrupted earlier copy still posts onFail to its own listener once its worker
        // stops.
        task?.interrupt()
        listener.onStart()
        task = Thread {
            val ok = try {
                val src = File(srcPath)
                src.inputStream().use { input ->
                    File(destPath).outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var done = 0L
                        while (!Thread.currentThread().isInterrupted) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Percent is bytes copied so far over the source size. For example, 64
                            // KiB copied of a 256 KiB file gives 25. The size is raised to at
                            // least 1 so an empty file cannot divide by zero.
                            val percent = done * 100f / src.length().coerceAtLeast(1)
                            main.post { listener.onProgress(percent) }
                        }
                    }
                }
                // A copy stopped by an interrupt counts as failed even though no exception was
                // thrown.
                !Thread.currentThread().isInterrupted
            } catch (e: Exception) {
                false
            }
            main.post { if (ok) listener.onSuccess() else listener.onFail() }
        }.apply { start() }
    }

    @JvmStatic
    fun cancelTask() {
        task?.interrupt()
        task = null
    }
}
