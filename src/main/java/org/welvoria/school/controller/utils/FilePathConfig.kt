package org.welvoria.school.controller.utils

import android.content.Context
import org.welvoria.school.mvvm.data.models.constants.getAppFolderApp
import org.welvoria.school.mvvm.data.models.constants.getDownloadAppFolderPath
import org.welvoria.school.mvvm.data.models.constants.getDownloadAudioFolderPath
import org.welvoria.school.mvvm.data.models.constants.getDownloadDocFolderPath
import org.welvoria.school.mvvm.data.models.constants.getDownloadImageFolderPath
import org.welvoria.school.mvvm.data.models.constants.getDownloadTempFolderPath

/** The app's folders on the device storage (see AppFoldersConstants). */
object FilePathConfig {
    /** Makes sure the app folder and its subfolders exist. */
    fun configPaths(context: Context) {
        listOf(
            getAppFolderApp(), getDownloadAppFolderPath(), getDownloadDocFolderPath(),
            getDownloadImageFolderPath(), getDownloadTempFolderPath(), getDownloadAudioFolderPath()
        ).forEach { if (!it.exists()) it.mkdirs() }
    }

    /** Deletes what earlier runs left in the temp folder. */
    fun clearTempFolderFile() {
        getDownloadTempFolderPath().listFiles()?.forEach { it.deleteRecursively() }
    }
}
