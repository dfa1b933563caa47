package org.welvoria.school.controller.extention

import android.app.Activity
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Data
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.service.SendLogWorker
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.constants.SHORTCUT
import org.welvoria.school.mvvm.schema.AppSchema
import com.airbnb.lottie.LottieAnimationView
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileInputStream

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

/** The avatar picture as a full URL, kept for the drawer ("Pic"). */
fun setAvatarPicUrl(pic: String): String {
    val url = if (pic.isEmpty()) "" else getFullUrl(pic)
    MSharePk.putString(MApp.applicationContext(), "Pic", url)
    return url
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

/** The stored tile with [id]; an empty tile (serverId 0) when there is none. */
fun getTileById(id: Int): FullTiles = runBlocking { MApp.database?.fullTilesDao?.get(id) } ?: FullTiles()

suspend fun getTilesByParentId(id: Int): List<FullTiles> =
    MApp.database?.fullTilesDao?.getTilesByParentId(id) ?: emptyList()

/**
 * Offers the app's shortcut tiles (event "Shortcut") as launcher shortcuts that open the app;
 * with [replaceAll] the earlier set is replaced, otherwise added to.
 */
fun readyShortcutTiles(replaceAll: Boolean = false) {
    GlobalScope.launch(Dispatchers.IO) {
        val context = MApp.applicationContext()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return@launch
        val shortcuts = (MApp.database?.fullTilesDao?.filter("%") ?: emptyList())
            .filter { it.event == SHORTCUT && it.eventData != "0" && it.title.isNotEmpty() }
            .take(ShortcutManagerCompat.getMaxShortcutCountPerActivity(context).coerceAtLeast(1))
            .map {
                ShortcutInfoCompat.Builder(context, "tile_" + it.serverId).setShortLabel(it.title)
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_notif_app))
                    .setIntent(Intent(launch).setAction(Intent.ACTION_MAIN).putExtra("shortcutTileId", it.eventData))
                    .build()
            }
        if (replaceAll) ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)
        else ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts)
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


/**
 * Fetches a Lottie animation (JSON) once into the cache folder; it then plays in [lottie] when
 * given and [onLoaded] gets the cached file's path. [onFailed] runs when it can't be fetched.
 */
fun loadJsonFileFromUrl(
    url: String, onLoaded: ((String) -> Unit)?, lottie: LottieAnimationView? = null, onFailed: (() -> Unit)? = null
) {
    val context = MApp.applicationContext()
    val file = File(File(context.cacheDir, "lottie").apply { mkdirs() }, url.hashCode().toString() + ".json")
    GlobalScope.launch(Dispatchers.Main) {
        val ok = file.isFile || withContext(Dispatchers.IO) {
            try {
                OkHttpClient().newCall(Request.Builder().url(getFullUrl(url)).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) false
                    else { file.writeBytes(body.bytes()); true }
                }
            } catch (e: Exception) {
                false
            }
        }
        if (!ok) return@launch onFailed?.invoke() ?: Unit
        lottie?.setAnimation(FileInputStream(file), url)
        lottie?.playAnimation()
        onLoaded?.invoke(file.path)
    }
}
