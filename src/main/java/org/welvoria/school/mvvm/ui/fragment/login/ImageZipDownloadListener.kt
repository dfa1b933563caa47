/*
 * Listens to the image archive download. On success it hands off to a completion runnable after a
 * 2 s delay on the main looper. On error it cancels the request and retries with true as the last
 * argument.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.os.Handler
import android.os.Looper

import com.downloader.Error
import com.downloader.OnDownloadListener

internal class ImageZipDownloadListener(val activity: WelcomeActivity, val fileName: String, val folder: String) :
    OnDownloadListener {
    override fun onDownloadComplete() {
        Handler(Looper.getMainLooper()).postDelayed(ImageZipDownloadCompleteRunnable(this), 2000);
    }

    override fun onError(error: Error?) {
        activity.downloadImgZipReq?.cancel()

        // Retry the download up to three times before moving on
        if (activity.imageDownloadRetry < 3) {
            activity.getImageZip(fileName, folder, true)
            // The counter is raised after each retry. Starting from 0, failures seen at 0, 1 and 2
            // each retry, and the next failure, at 3, resets the counter to 0 and calls callBack
            // instead.
            activity.imageDownloadRetry++
        }
        else {
            activity.imageDownloadRetry = 0
            activity.callBack()
        }
    }
}
