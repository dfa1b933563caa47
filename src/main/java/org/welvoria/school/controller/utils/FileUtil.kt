package org.welvoria.school.controller.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import org.welvoria.school.model.enums.FileTypeEnum
import java.io.File

/** The last path segment of a URL, without its query. */
fun getFileNameFormUrl(url: String): String = url.substringBefore('?').substringAfterLast('/')

/** File type by the name's extension, or null when it is none of the known ones. */
fun String.getFileTypeFromName(): FileTypeEnum? = when (substringAfterLast('.', "").lowercase()) {
    "png" -> FileTypeEnum.PNG
    "jpg", "jpeg" -> FileTypeEnum.JPG
    "pdf" -> FileTypeEnum.PDF
    "json" -> FileTypeEnum.JSON
    "mp4", "3gp", "mkv", "webm", "mov" -> FileTypeEnum.VIDEO
    "mp3", "wav", "ogg", "m4a", "aac", "amr" -> FileTypeEnum.AUDIO
    else -> null
}

/** Opens a PDF (a URL or a file path) in the device's PDF viewer. */
fun openPdfIntentAction(path: String, activity: Activity) {
    val uri = if (path.startsWith("http://") || path.startsWith("https://")) Uri.parse(path)
    else FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(path))
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(activity, "No PDF viewer found", Toast.LENGTH_LONG).show()
    }
}
