package org.welvoria.school.mvvm.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A dialog with a title, a message, a confirm button and, when [cancel] is given, a cancel button. */
fun showMessageDialog(
    ctx: Context, title: String, msg: String, confirm: String, cancel: String?,
    onConfirmClicked: (() -> Unit)? = null, onCancel: (() -> Unit)? = null
) {
    AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
        .setPositiveButton(confirm) { _, _ -> onConfirmClicked?.invoke() }
        .apply { cancel?.let { setNegativeButton(it) { _, _ -> onCancel?.invoke() } } }
        .show()
}
