/*
 * onStart runs on the caller's thread. A new thread then opens the archive and lets zip4j extract
 * on its own thread. It polls the progress monitor every 50 ms and posts changed percentages to
 * the main thread. At the end it posts 100 on success and then onFinish(success). Any exception
 * ends in onFinish(false).
 */
package org.welvoria.school.mvvm.util.Zip

import android.os.Handler
import android.os.Looper
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor

/** Unzips a (possibly password-protected) archive on a background thread, reporting on the main thread. */
object ZipManager {
    @JvmStatic
    fun unzip(zipPath: String, destDir: String, password: String?, callback: IZipCallback) {
        val main = Handler(Looper.getMainLooper())
        callback.onStart()
        Thread {
            val success = try {
                ZipFile(zipPath).use { zip ->
                if (zip.isEncrypted && password != null) zip.setPassword(password.toCharArray())
                // This makes extractAll return at once, so the loop below can poll progress.
                zip.isRunInThread = true
                zip.extractAll(destDir)
                val monitor = zip.progressMonitor
                var last = -1
                while (monitor.state == ProgressMonitor.State.BUSY) {
                    // A percentage is posted only when it changes.
                    if (monitor.percentDone != last) monitor.percentDone.also { last = it; main.post { callback.onProgress(it) } }
                    Thread.sleep(50)
                }
                zip.executorService?.shutdown()
                monitor.result == ProgressMonitor.Result.SUCCESS
                }
            } catch (e: Exception) {
                false
            }
            main.post {
                if (success) callback.onProgress(100)
                callback.onFinish(success)
            }
        }.start()
    }
}
