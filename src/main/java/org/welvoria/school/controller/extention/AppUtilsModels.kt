package org.welvoria.school.controller.extention

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.welvoria.school.R
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Status
import org.welvoria.school.model.enums.MessageType
import org.welvoria.school.mvvm.schema.AppSchema

/** The {result, msg} part of a server answer. */
fun getStatus(json: JsonObject): Status = Gson().fromJson(json, Status::class.java)

@JvmName("getStatusOf")
fun JsonObject.getStatus(): Status = getStatus(this)

internal val PLACEHOLDER = Regex("\\{([^{}]+)\\}")
private val REFERENCE = Regex("ref_[A-Za-z0-9_]+")

internal fun JsonObject.text(key: String): String? {
    val value = get(key) ?: return null
    if (value.isJsonNull) return ""
    return if (value.isJsonPrimitive) value.asString else value.toString()
}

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

fun List<FullTiles>.getTilesId(): List<Int> = map { it.serverId }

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

/** Query parameters of a page link, kept for the templates of the page it opens. */
fun setQueryParamsAtTemplateResult(query: String) {
    AppSchema.instance.templateReferenceData.putAll(getParamsMapFromQueryString(query))
}
