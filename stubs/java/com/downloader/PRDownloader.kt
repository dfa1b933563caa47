// Stand-in for PRDownloader (com.downloader): file downloads over OkHttp, listeners called on the main thread.
package com.downloader

import android.content.Context
import com.downloader.request.DownloadRequest
import com.downloader.request.DownloadRequestBuilder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient

object PRDownloader {
    internal var config = PRDownloaderConfig.newBuilder().build()
    internal val client = OkHttpClient()
    internal val executor: ExecutorService = Executors.newFixedThreadPool(3) { r -> Thread(r, "PRDownloader").apply { isDaemon = true } }
    internal val running = ConcurrentHashMap<Int, DownloadRequest>()
    private val ids = AtomicInteger()

    @JvmStatic
    fun initialize(context: Context, config: PRDownloaderConfig) {
        this.config = config
    }

    /** The file is saved as [fileName] in [dirPath] once the whole body has arrived. */
    @JvmStatic
    fun download(url: String?, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    @JvmStatic
    fun cancel(downloadId: Int) {
        running[downloadId]?.cancel()
    }

    @JvmStatic
    fun cancel(tag: Any) {
        running.values.filter { it.tag == tag }.forEach { it.cancel() }
    }

    internal fun nextId() = ids.incrementAndGet()
}

/** With the database enabled, a download that failed half way resumes from the bytes it kept. */
class PRDownloaderConfig private constructor(val isDatabaseEnabled: Boolean) {
    class Builder {
        private var databaseEnabled = false
        fun setDatabaseEnabled(enabled: Boolean) = apply { databaseEnabled = enabled }
        fun build() = PRDownloaderConfig(databaseEnabled)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** totalBytes is -1 while the server sends no length. */
class Progress(@JvmField val currentBytes: Long, @JvmField val totalBytes: Long)

/** A server error is an HTTP answer other than 2xx; a connection error is a failed or broken transfer. */
class Error(val isServerError: Boolean, val isConnectionError: Boolean)
