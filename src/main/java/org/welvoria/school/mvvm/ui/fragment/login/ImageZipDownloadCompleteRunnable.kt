package org.welvoria.school.mvvm.ui.fragment.login

/** Unzips the downloaded image archive (posted by ImageZipDownloadListener). */
internal class ImageZipDownloadCompleteRunnable(private val listener: ImageZipDownloadListener) : Runnable {
    override fun run() = listener.activity.imageDownloadComplete(listener.fileName, listener.folder)
}
