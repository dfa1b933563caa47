/*
 * Listens to the main data archive download. On success it hands off to
 * ZipDownloadCompleteRunnable after a 2 s delay on the main looper. On error it cancels the
 * request and asks the view model for sync data again, keeping no retry count.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.downloader.Error
import com.downloader.OnDownloadListener

internal class ZipDownloadListener(val activity: WelcomeActivity, val fileName: String, val folder: String) : OnDownloadListener {
    override fun onDownloadComplete() {
        Log.d("WelcomeLogs", "تکمیل دانلود")
        Handler(Looper.getMainLooper()).postDelayed(ZipDownloadCompleteRunnable(this), 2000)
    }

    override fun onError(error: Error?) {
        Log.d("WelcomeLogs", "خطا در دانلود ")

        activity.downloadSyncZipReq?.cancel()
        activity.viewModel.getSyncData();
    }

}
