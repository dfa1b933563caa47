package org.welvoria.school.mvvm.ui.fragment.login

/** After the sync zip has been downloaded: extract it and go on. */
internal class ZipDownloadCompleteRunnable(private val listener: ZipDownloadListener) : Runnable {
    override fun run() = listener.activity.downloadCompleted(listener.fileName, listener.folder)
}

/** After the images zip has been downloaded: extract it and go on. */
internal class ImageZipDownloadCompleteRunnable(private val listener: ImageZipDownloadListener) : Runnable {
    override fun run() = listener.activity.imageDownloadComplete(listener.fileName, listener.folder)
}
