/*
 * Lists the file paths of the device's shared videos or images through the content resolver,
 * newest added first.
 */
package org.welvoria.school.mvvm.data.repository.filepicker

import android.net.Uri
import android.provider.MediaStore
import org.welvoria.school.controller.MApp

/** The device's videos and images (paths), newest first, for the file picker. */
class FilePickerRepository {

    fun getVideoFiles() = paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

    fun getImageFile() = paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

    @Suppress("DEPRECATION")
    private fun paths(uri: Uri): List<String> {
        val out = ArrayList<String>()
        // Reads the deprecated DATA column for paths; rows with a null path are skipped, and a
        // null cursor gives an empty list.
        MApp.applicationContext().contentResolver.query(
            uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )?.use { while (it.moveToNext()) it.getString(0)?.let(out::add) }
        return out
    }
}
