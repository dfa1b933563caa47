/*
 * Handles the end of unzipping the image archive. It logs progress, sends an extract-action log
 * entry through the log worker, and marks the image download as complete on the activity. If the
 * main archive is already flagged as complete, the skip button is hidden as well. The check only
 * looks at zipDownloadCompleted, so the order in which the two downloads finish decides whether
 * the button is hidden here.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatButton

import java.io.File

import org.welvoria.school.R
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.mvvm.util.Zip.IZipCallback

internal class ImageDownloadCompleteCallback(private val activity: WelcomeActivity, private val extractPath: String) :
    IZipCallback {
    override fun onStart() {
        Log.d("WelcomeLogs", "شروع استخراج اطلاعات عکس ها")
    }

    override fun onProgress(percentDone: Int) {
        Log.d("unzip image progress", "$percentDone %")
    }

    override fun onFinish(success: Boolean) {
        Log.d("ExtractTest", File(extractPath).listFiles()?.size.toString())
        if (File(extractPath).isDirectory) {
            File(extractPath).deleteOnExit()
        }

        initSendLogWorker(
            0,
            LogType.Action,
            LogPosition.ExtractZip
        )

        // Set to complete whether or not extraction succeeded.
        activity.zipImageDownloadingStatus = "complete"
        // Once the main zip is done too, fade out the skip button
        if (activity.zipDownloadCompleted == true) {
            // The == true test treats a null flag like false. withStartAction sets the button to
            // GONE as soon as the 50 ms fade begins.
            activity.findViewById<AppCompatButton>(R.id.btn_skip_to_app).animate()
                .alpha(0F)
                .setDuration(50).withStartAction{
                    activity.findViewById<AppCompatButton>(R.id.btn_skip_to_app).visibility =
                        View.GONE
                }
        }
    }
}
