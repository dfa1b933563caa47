/*
 * Checks a list of permissions and asks for the ones not yet granted. First an explanation dialog
 * lists them. Only after OK does the system request run. The result is reported per permission,
 * with its index in the list. onFinish is called when nothing was missing or everything asked for
 * was granted. onClose is called when the user declines, or when the context cannot launch a
 * request.
 */
package org.welvoria.school.mvvm.util.viewUtils.view.Permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/**
 * Asks for several permissions: with all granted it finishes at once; otherwise a dialog names the
 * missing ones and, when accepted, the system request reports each as granted or denied.
 */
class MPermission private constructor(private val context: Context) {
    private var title: String? = null
    private var msg: String? = null
    /**
     * Zero means no window animation is set on the dialog.
     */
    private var style = 0
    private var items: List<PermissionItem> = emptyList()

    fun title(title: String) = apply { this.title = title }
    fun msg(msg: String) = apply { this.msg = msg }
    fun animStyle(style: Int) = apply { this.style = style }
    /**
     * Nulls are dropped, so the positions reported later refer to this filtered list.
     */
    fun permissions(items: List<PermissionItem?>) = apply { this.items = items.filterNotNull() }

    fun checkMutiPermission(callback: PermissionCallback) {
        val missing = items.filter {
            ContextCompat.checkSelfPermission(context, it.permission) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onFinish()
            return
        }
        // The message is the optional msg followed by each missing permission's name, one per
        // line.
        val dialog = AlertDialog.Builder(context).setTitle(title)
            .setMessage(listOfNotNull(msg, *missing.map { it.permissionName }.toTypedArray()).joinToString("\n"))
            .setPositiveButton(android.R.string.ok) { _, _ -> request(missing, callback) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onClose() }
            .setOnCancelListener { callback.onClose() }
            .create()
        if (style != 0) dialog.window?.attributes?.windowAnimations = style
        dialog.show()
    }

    private fun request(missing: List<PermissionItem>, callback: PermissionCallback) {
        // Only a ComponentActivity can register the request, so any other context ends with
        // onClose.
        val activity = context as? ComponentActivity ?: return callback.onClose()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        // The launcher unregisters itself from inside its own result callback, which frees the key
        // for the next request.
        launcher = activity.activityResultRegistry.register(
            "MPermission", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            missing.forEach {
                // The position is the permission's index in the full list, not in the missing
                // list.
                val position = items.indexOf(it)
                if (result[it.permission] == true) callback.onGuarantee(it.permission, position)
                else callback.onDeny(it.permission, position)
            }
            // Some denials produce onDeny calls but no onFinish and no onClose.
            if (missing.all { result[it.permission] == true }) callback.onFinish()
        }
        launcher.launch(missing.map { it.permission }.toTypedArray())
    }

    companion object {
        /**
         * A null context fails here, at the not-null assertion.
         */
        @JvmStatic
        fun create(context: Context?) = MPermission(context!!)
    }
}
