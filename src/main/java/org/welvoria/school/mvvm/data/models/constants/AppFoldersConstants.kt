/*
 * Builds File objects and path strings under the external storage root for the app's version,
 * document, image, temp and audio folders. Each subfolder string is derived from APP_FOLDER once,
 * when the file's top-level values are first initialised. Reassigning APP_FOLDER afterwards does
 * not move them. The helpers only build File objects; none of them creates a directory on disk.
 */
package org.welvoria.school.mvvm.data.models.constants

import android.os.Environment
import java.io.File
import org.welvoria.school.mvvm.schema.AppSchema

/**
 * Joined straight onto the storage root string with no separator added, so it has to carry its own
 * leading slash to form a valid path.
 */
var APP_FOLDER: String = AppSchema.instance.appFolder

/**
 * Although declared var, the value is computed only once; changing APP_FOLDER later leaves it on
 * the old folder.
 */
var VERSION_APP_FOLDER: String = "$APP_FOLDER/Version/"

val CONVERT_IMAGE: String = "$APP_FOLDER/Image/"

val DOWNLOAD_DOC: String = "$APP_FOLDER/Doc/"

val TEMP_FOLDER: String = "$APP_FOLDER/Temp/"

val AUDIO_FOLDER: String = "$APP_FOLDER/Audio/"

/**
 * For example, a root of "/storage" with APP_FOLDER "/A" gives "/storage/A".
 */
fun getAppFolderApp() = File(Environment.getExternalStorageDirectory().toString() + APP_FOLDER)

/**
 * The name is appended as is, so "x.apk" gives "<root><APP_FOLDER>/Version/x.apk".
 */
fun getDownloadAppFolderPath(name: String) =
    File(Environment.getExternalStorageDirectory().toString() + VERSION_APP_FOLDER + name)

fun getDownloadDocFolderPath(name: String) =
    File(Environment.getExternalStorageDirectory().toString() + DOWNLOAD_DOC + name)

fun getDownloadImageFolderPath(name: String) =
    File(Environment.getExternalStorageDirectory().toString() + CONVERT_IMAGE + name)

fun getDownloadTempFolderPath(name: String) =
    File(Environment.getExternalStorageDirectory().toString() + TEMP_FOLDER + name)

fun getDownloadAppFolderPath() =
    File(Environment.getExternalStorageDirectory().toString() + VERSION_APP_FOLDER)

fun getDownloadDocFolderPath() =
    File(Environment.getExternalStorageDirectory().toString() + DOWNLOAD_DOC)

fun getDownloadAudioFolderFile(name: String) =
    File(Environment.getExternalStorageDirectory().toString() + AUDIO_FOLDER + name)

fun getDownloadAudioFolderPath() =
    File(Environment.getExternalStorageDirectory().toString() + AUDIO_FOLDER)

/**
 * Unlike the File-returning getDownloadAudioFolderFile, this overload returns only the path
 * string.
 */
fun getDownloadAudioFolderPath(name: String) =
    File(Environment.getExternalStorageDirectory().toString() + AUDIO_FOLDER + name).path

fun getDownloadImageFolderPath() =
    File(Environment.getExternalStorageDirectory().toString() + CONVERT_IMAGE)

fun getDownloadTempFolderPath() =
    File(Environment.getExternalStorageDirectory().toString() + TEMP_FOLDER)

/**
 * Points to the same directory as the no-argument getDownloadImageFolderPath.
 */
fun convertImage() =
    File(Environment.getExternalStorageDirectory().toString() + CONVERT_IMAGE)
