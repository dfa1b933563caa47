package org.welvoria.school.mvvm.util

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import org.welvoria.school.controller.extention.loadImage

/** Shows the image at [url] in a dialog [percent] % as wide and high as the screen. */
fun showImageDialog(context: Context, percent: Int, url: String?) {
    val dialog = Dialog(context)
    val image = ImageView(context).apply { adjustViewBounds = true }
    image.loadImage(context, url)
    dialog.setContentView(image)
    val metrics = context.resources.displayMetrics
    dialog.show()
    dialog.window?.setLayout(metrics.widthPixels * percent / 100, ViewGroup.LayoutParams.WRAP_CONTENT)
}
