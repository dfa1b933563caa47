package org.welvoria.school.controller.extention

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Data
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.service.SendLogWorker
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.Status
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.enums.MessageType
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import java.io.File

/** A server file path as a full URL on the file host; full URLs are kept as they are. */
fun getFullUrl(path: String): String {
    if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path
    return DataParser.instance.getFile().trimEnd('/') + "/" + path.trimStart('/')
}

@JvmName("getFullUrlOf")
fun String.getFullUrl(): String = getFullUrl(this)

/** A path of a file already on the device stays as it is; anything else becomes a full URL. */
fun checkLocalAndFullUrl(url: String): String = if (File(url).isFile) url else getFullUrl(url)

@JvmName("checkLocalAndFullUrlOf")
fun String.checkLocalAndFullUrl(): String = checkLocalAndFullUrl(this)

fun checkImgUrl(url: String): String = checkLocalAndFullUrl(url)

/** Whether the URL points at the app's own server. */
fun isBaseUrl(url: String): Boolean {
    val base = getBaseUrlFormFullUrl(DataParser.instance.getBaseUrl()) ?: return false
    return getBaseUrlFormFullUrl(url) == base
}

/** The {result, msg} part of a server answer. */
fun getStatus(json: JsonObject): Status = Gson().fromJson(json, Status::class.java)

@JvmName("getStatusOf")
fun JsonObject.getStatus(): Status = getStatus(this)

/** The avatar picture as a full URL, kept for the drawer ("Pic"). */
fun setAvatarPicUrl(pic: String): String {
    val url = if (pic.isEmpty()) "" else getFullUrl(pic)
    MSharePk.putString(MApp.applicationContext(), "Pic", url)
    return url
}

private val PLACEHOLDER = Regex("\\{([^{}]+)\\}")
private val REFERENCE = Regex("ref_[A-Za-z0-9_]+")

private fun JsonObject.text(key: String): String? {
    val value = get(key) ?: return null
    if (value.isJsonNull) return ""
    return if (value.isJsonPrimitive) value.asString else value.toString()
}

/**
 * Fills the {name} placeholders of a template (API address, event data, file name): from [item]
 * when it is a JSON object, then from the stored template references and the user's [profile];
 * {mobile} is the user's mobile number and {pageId} the tile's id. Unknown placeholders stay.
 */
fun createTemplateApi(api: String, pageId: Int = 0, item: String = "", profile: Profile? = null): String {
    if (!api.contains("{")) return api
    val itemJson = validateJson(item, JsonObject::class.java)
    val profileJson = profile?.let { Gson().toJsonTree(it).asJsonObject }
    return PLACEHOLDER.replace(api) { m ->
        val key = m.groupValues[1]
        when (key) {
            "mobile" -> getMobile(MApp.applicationContext())
            "pageId" -> pageId.toString()
            else -> itemJson?.text(key) ?: AppSchema.instance.templateReferenceData[key]
                ?: profileJson?.text(key) ?: m.value
        }
    }
}

@JvmName("createTemplateApiOf")
fun String.createTemplateApi(pageId: Int = 0, item: String = "", profile: Profile? = null): String =
    createTemplateApi(this, pageId, item, profile)

/**
 * Puts the values of [json] into the text: {key} placeholders, or, with [byReference], the
 * ref_key references. Without [json], ref_ references are resolved from the values stored by
 * earlier tile clicks. What finds no value stays, so callers can see it is unresolved.
 */
fun replaceJsonValuesInString(text: String, json: JsonObject?, byReference: Boolean = false): String {
    if (json == null) {
        val stored = AppSchema.instance.templateReferenceData
        return REFERENCE.replace(text) { stored[it.value] ?: stored[it.value.removePrefix("ref_")] ?: it.value }
    }
    return if (byReference) REFERENCE.replace(text) { json.text(it.value.removePrefix("ref_")) ?: it.value }
    else PLACEHOLDER.replace(text) { json.text(it.groupValues[1]) ?: it.value }
}

@JvmName("replaceJsonValuesInStringOf")
fun String.replaceJsonValuesInString(json: JsonObject?, byReference: Boolean = false): String =
    replaceJsonValuesInString(this, json, byReference)

/** Queues a log entry (app open/close, screens, updates) for the log worker. */
fun initSendLogWorker(tileId: Int, type: LogType, position: LogPosition, data: String = "") {
    val request = OneTimeWorkRequest.Builder(SendLogWorker::class.java).setInputData(
        Data.Builder().putInt(SendLogWorker.TILE_ID, tileId).putString(SendLogWorker.TYPE, type.name)
            .putString(SendLogWorker.POSITION, position.name).putString(SendLogWorker.DATA, data).build()
    ).build()
    WorkManager.getInstance(MApp.applicationContext()).enqueue(request)
}

/** Stores a tile's first click. */
suspend fun saveClickLog(log: LogTiles) = withContext(Dispatchers.IO) {
    MApp.database?.logDao?.insert(log)
}

/** Logs a visit of the tile [serverId]. */
fun setLogs(serverId: String) {
    initSendLogWorker(serverId.toIntOrNull() ?: 0, LogType.Action, LogPosition.Main, serverId)
}

fun getTileById(id: Int): FullTiles? = MApp.database?.fullTilesDao?.get(id)

fun List<FullTiles>.getTilesId(): List<Int> = map { it.serverId }

/** Shows the header title on the main screen. */
fun setHeaderTitle(title: String?) {
    val activity = AppSchema.instance.activityContext as? MainActivity ?: return
    activity.runOnUiThread { activity.setHeaderTitle(title) }
}

/** Ends a failed access switch: the waiting dialog closes and the failure is shown. */
fun stopAccessSwitchProcess() {
    Handler(Looper.getMainLooper()).post {
        (AppSchema.instance.waitingDialog as? Dialog)?.dismiss()
        AppSchema.instance.waitingDialog = null
        StopAccessSwitchProcessRunnable.run()
    }
}

/** Stops the home page's pull-to-refresh spinner. */
fun disableRefreshing() {
    Handler(Looper.getMainLooper()).post {
        (AppSchema.instance.homeSwipeRefresher as? SwipeRefreshLayout)?.isRefreshing = false
    }
}

/** Signs the user out: stored settings and data are cleared and [target] opens alone. */
fun appForceLogOut(activity: Activity, target: Activity) {
    MSharePk.clearAll(activity)
    GlobalScope.launch(Dispatchers.IO) { MApp.database?.clearAllTables() }
    activity.startActivity(
        Intent(activity, target.javaClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
    activity.finish()
}

/** A short message at the bottom of the screen, coloured by [type], with an optional action. */
fun Context.showSnackMessage(message: String, action: String, onAction: (() -> Unit)?, type: MessageType) {
    val root = (this as? Activity)?.findViewById<View>(android.R.id.content)
        ?: (AppSchema.instance.activityContext as? Activity)?.findViewById(android.R.id.content) ?: return
    val color = when (type) {
        MessageType.SUCCESS -> R.color.green_600
        MessageType.DANGER -> R.color.red_600
        else -> R.color.grey_800
    }
    val snack = Snackbar.make(root, message, Snackbar.LENGTH_LONG)
    snack.view.setBackgroundColor(ContextCompat.getColor(this, color))
    snack.setAction(action) { onAction?.invoke() }.show()
}
