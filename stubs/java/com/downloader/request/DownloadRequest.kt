// Stand-in for PRDownloader (com.downloader.request): one download, run on PRDownloader's pool with OkHttp.
package com.downloader.request

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Request

class DownloadRequestBuilder internal constructor(
    private val url: String?, private val dirPath: String, private val fileName: String
) {
    private var tag: Any? = null

    /**
     * Only a tag can be set here, while PRDownloader's builder also takes a priority, headers, a
     * user agent and connect and read timeouts.
     */
    fun setTag(tag: Any) = apply { this.tag = tag }

    fun build() = DownloadRequest(url, dirPath, fileName, tag)
}

class DownloadRequest internal constructor(
    val url: String?, val dirPath: String, val fileName: String, val tag: Any?
) {
    val downloadId = PRDownloader.nextId()
    private var onStartOrResumeListener: OnStartOrResumeListener? = null
    private var onPauseListener: OnPauseListener? = null
    private var onCancelListener: OnCancelListener? = null
    private var onProgressListener: OnProgressListener? = null
    private val main = Handler(Looper.getMainLooper())
    private val temp = File(dirPath, "$fileName.temp")
    @Volatile private var call: Call? = null
    @Volatile private var cancelled = false
    @Volatile private var active = false

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener) = apply { onStartOrResumeListener = listener }

    /** Kept for the caller; nothing here pauses a download (a failed one resumes when started again). */
    fun setOnPauseListener(listener: OnPauseListener) = apply { onPauseListener = listener }

    fun setOnCancelListener(listener: OnCancelListener) = apply { onCancelListener = listener }

    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgressListener = listener }

    /** Starts the download in the background and returns its id (for [PRDownloader.cancel]). */
    fun start(listener: OnDownloadListener): Int {
        active = true
        PRDownloader.running[downloadId] = this
        PRDownloader.executor.execute { run(listener) }
        return downloadId
    }

    /** Stops the transfer, drops the partial file and calls the cancel listener. */
    fun cancel() {
        if (cancelled) return
        cancelled = true
        call?.cancel()
        PRDownloader.running.remove(downloadId)
        if (!active) temp.delete()
        main.post { onCancelListener?.onCancel() }
    }

    private fun run(listener: OnDownloadListener) {
        var error: Error? = null
        try {
            File(dirPath).mkdirs()
            val resumeFrom = if (PRDownloader.config.isDatabaseEnabled && temp.exists()) temp.length() else 0L
            val request = Request.Builder().url(url!!)
                .apply { if (resumeFrom > 0) header("Range", "bytes=$resumeFrom-") }.build()
            call = PRDownloader.client.newCall(request)
            if (cancelled) return
            call!!.execute().use { response ->
                if (!response.isSuccessful) {
                    if (response.code == 416) temp.delete() // kept bytes no longer fit the file: start over
                    error = Error(true, false)
                    return
                }
                val append = resumeFrom > 0 && response.code == 206
                val body = response.body!!
                var done = if (append) resumeFrom else 0L
                val total = if (body.contentLength() < 0) -1L else body.contentLength() + done
                main.post { onStartOrResumeListener?.onStartOrResume() }
                FileOutputStream(temp, append).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    var lastPost = 0L
                    while (!cancelled) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        done += n
                        val now = SystemClock.uptimeMillis()
                        if (now - lastPost >= 100) {
                            lastPost = now
                            post(Progress(done, total))
                        }
                    }
                }
                if (cancelled) return
                post(Progress(done, if (total < 0) done else total))
            }
            val file = File(dirPath, fileName)
            file.delete()
            if (!temp.renameTo(file)) throw IOException("cannot write $file")
            PRDownloader.running.remove(downloadId)
            main.post { listener.onDownloadComplete() }
        } catch (e: IOException) {
            error = Error(false, true)
        } catch (e: RuntimeException) {
            error = Error(false, false)
        } finally {
            active = false
            if (cancelled) temp.delete()
            else error?.let { failure ->
                PRDownloader.running.remove(downloadId)
                main.post { listener.onError(failure) }
            }
        }
    }

    private fun post(progress: Progress) {
        main.post { onProgressListener?.onProgress(progress) }
    }
}
