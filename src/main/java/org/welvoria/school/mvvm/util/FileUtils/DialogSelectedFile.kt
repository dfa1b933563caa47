package org.welvoria.school.mvvm.util.FileUtils

import android.app.Dialog
import android.content.Context

/** The dialog of the selected file. */
class DialogSelectedFile(context: Context) : Dialog(context) {
    fun showDialog() = show()
}
