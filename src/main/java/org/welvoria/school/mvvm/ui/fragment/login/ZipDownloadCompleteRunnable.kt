package org.welvoria.school.mvvm.ui.fragment.login

/** Unzips the downloaded data archive (posted by ZipDownloadListener). */
internal class ZipDownloadCompleteRunnable(private val listener: ZipDownloadListener) : Runnable {
    override fun run() = listener.activity.downloadCompleted(listener.fileName, listener.folder)
}
