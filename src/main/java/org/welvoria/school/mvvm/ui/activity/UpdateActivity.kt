/*
 * Shows an app update screen that downloads a new APK and hands it to the installer. onCreate
 * reads the Update passed under the "updateData" intent extra, shows its change log and asks for
 * storage write permission, and only the permission flow's finish callback starts downloadVersion.
 * downloadVersion either installs a file already on disk or starts a PRDownloader download whose
 * progress drives pb_update, then installs and closes the activity when it completes. Failures
 * open a retry dialog that re-enters downloadVersion, and onDestroy cancels the download through
 * the id kept in downloadId1.
 */
package org.welvoria.school.mvvm.ui.activity

import android.Manifest
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import kotlinx.android.synthetic.main.frg_update.*
import org.welvoria.school.R
import org.welvoria.school.controller.extention.certificate
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.installApk
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.setHtmlText
import org.welvoria.school.controller.utils.getFileNameFormUrl
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.Update
import org.welvoria.school.mvvm.data.models.constants.getDownloadAppFolderPath
import org.welvoria.school.mvvm.util.showMessageDialog
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem

class UpdateActivity : AppCompatActivity() {
    /**
     * Replaced in onCreate before any download reads apkUrl or forceUpgrade.
     */
    var updateDetails=Update()
    /**
     * Holds the id returned by start(); it stays 0 until a download begins and is what onDestroy
     * cancels.
     */
    var downloadId1 = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frg_update)
        // Keeps the screen on so the device does not sleep mid-download.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        // The extra must be present and be an Update, or this cast throws and onCreate fails.
        updateDetails = intent.getSerializableExtra("updateData") as Update
        initSendLogWorker(0,LogType.Action,LogPosition.Update,"")
        if (!updateDetails.changeLog.isNullOrEmpty())
            // Newlines become <br/> because HTML rendering would otherwise collapse the line
            // breaks.
            tv_update_changelog.setHtmlText("${updateDetails.changeLog.replace("\n", "<br/>")}")
        else tv_changes_title_log.text = getString(R.string.downloading)
        checkPermission()
    }

    private fun checkPermission() {
        val permissions = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.update_msg),
                R.drawable.permission_ic_storage
            )
        )
        // Only onClose and onFinish act: closing ends the activity, finishing starts the download,
        // and per-permission deny or grant events are ignored.
        MPermission.create(this).title(getString(R.string.login_permission_title)).permissions(permissions as MutableList<PermissionItem?>)
            .msg(getString(R.string.update_permission_msg)).animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                    finish()
                }

                override fun onFinish() {
                    downloadVersion()
                }

                override fun onDeny(permission: String, position: Int) {

                }

                override fun onGuarantee(permission: String, position: Int) {
                }


            })
    }


    private fun downloadVersion() {
        try {
            val apkFileName = getFileNameFormUrl(updateDetails.apkUrl) as String
            val destFile = getDownloadAppFolderPath(apkFileName)
            // An already downloaded APK larger than 12000 KB is installed directly
            if (destFile.exists() && destFile.isFile) {
                // Integer division in KB: 12,500,000 bytes / 1024 = 12207 > 12000, so it installs;
                // a smaller or partial file falls through and is downloaded again under the same
                // name.
                if (destFile.length() > 0 && destFile.length() / 1024 > 12000) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR)
                    installApk(destFile.toString())
                    finish()
                    return
                }
            }
            certificate()
            isShow(true, pb_update)
            // Saves into the same folder under apkFileName, so
            // getDownloadAppFolderPath(apkFileName) later finds this exact file.
            downloadId1 = PRDownloader.download(
                updateDetails.apkUrl,
                getDownloadAppFolderPath().toString(),
                apkFileName
            ).build()
                .setOnStartOrResumeListener(OnStartOrResumeListener {
                    try {
                        // Only forced upgrades switch the bar to determinate mode here.
                        if (updateDetails.forceUpgrade) {
                            pb_update.isIndeterminate = false
                        }
                    } catch (ex: Exception) {
                    }
                })
                .setOnPauseListener(OnPauseListener { })
                .setOnCancelListener(OnCancelListener { })
                .setOnProgressListener(OnProgressListener { progress: Progress? ->
                    try {
                        // Multiplying before dividing keeps precision: 3,000,000 of 12,000,000
                        // bytes gives 300,000,000 / 12,000,000 = 25. A zero total or null progress
                        // throws, the catch swallows it, and the bar keeps its value.
                        val progressNumber: Int =
                            (progress!!.currentBytes * 100 / progress.totalBytes).toInt()
                        pb_update.progress = progressNumber

                    } catch (ex: java.lang.Exception) {
                    }
                }).start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        initSendLogWorker(0,LogType.Action,LogPosition.UpdateDownloaded,"")

                        // The path is rebuilt from the same file name used for the download.
                        val destFile = getDownloadAppFolderPath(apkFileName)
                        installApk(destFile.toString())
                        finish()
                    }

                    // Any download error goes to the retry dialog.
                    override fun onError(error: com.downloader.Error?) {
                        downLoadFailed()
                    }
                })
        } catch (ex: java.lang.Exception) {
            // Setup exceptions, such as a failed String cast of the file name, reach the same
            // retry dialog.
            downLoadFailed()
        }

    }

    private fun downLoadFailed() {
        // Confirming calls downloadVersion again, which first rechecks the file on disk; the other
        // button closes the activity.
        showMessageDialog(this, "",getString(R.string.server_connection_problem), getString(R.string.try_again),getString(R.string.diconfirm), onConfirmClicked = {
           downloadVersion()

        },
            { finish() }                                                                                             )

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the download from continuing after the activity is gone; if none started, the id
        // is still 0.
        PRDownloader.cancel(downloadId1)
    }
}
