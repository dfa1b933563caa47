/*
 * Receives events from unzipping a downloaded archive, logs the progress, and on finish decides
 * whether to start the image archive download. The folder value chooses the path. INIT starts the
 * ZIP_IMAGE download with false as the last argument, and SYNCX starts the ZIP_IMAGES download
 * with true. Any other folder ends without further work.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.util.Log

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.mvvm.util.Zip.IZipCallback

internal class DownloadCompletedCallback(
    private val activity: WelcomeActivity,
    private val extractPath: String,
    private val detailsAddress: String,
    private val fileName: String,
    private val folder: String
) : IZipCallback {
    override fun onStart() {
        Log.d("WelcomeLogs", "شروع استخراج اطلاعات  ")
    }

    override fun onProgress(percentDone: Int) {
        Log.d("unzip progress", "$percentDone %")
    }

    override fun onFinish(success: Boolean) {
        Log.d("ExtractTest", File(extractPath).listFiles()?.size.toString())
        // deleteOnExit only marks the path for removal when the JVM exits, so the extracted files
        // stay in place for the rest of the run.
        if (File(extractPath).isDirectory) {
            File(extractPath).deleteOnExit()
        }
        // getImageZip is always called through Dispatchers.Main, whichever thread delivered
        // onFinish.
        GlobalScope.launch(Dispatchers.Main) { //Main Thread
            when (folder) {
                // success is not checked, so a failed extraction takes the same route as a
                // successful one.
                UtilityConstants.INIT, UtilityConstants.SYNCn, UtilityConstants.SYNCX, UtilityConstants.SYNCC -> {
                    if (folder == UtilityConstants.INIT) {
                        activity.getImageZip(fileName, Constant.ZIP_IMAGE, false);
                    } else if (folder == UtilityConstants.SYNCn || folder == UtilityConstants.SYNCX || folder == UtilityConstants.SYNCC) {
                        if (folder == UtilityConstants.SYNCX) {
                            activity.getImageZip(fileName, Constant.ZIP_IMAGES, true);
                        } else {
                            return@launch
                        }
                    }
                }
            }
        }
    }
}
