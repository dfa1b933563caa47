package org.welvoria.school.mvvm.ui.fragment.onlinegallery

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.net.Uri
import android.provider.MediaStore

/**
 * Shares the picture shown on gallery page [position]: after the storage permission, the image as
 * drawn is saved to the device's pictures and handed to the system share sheet.
 */
fun shareClickListener(
    fragment: GalleryFragment,
    progress: ProgressBar,
    shareIcon: ImageView,
    image: ImageView,
    position: Int
) {
    fragment.checkStoragePermission {
        if (image.width == 0 || image.height == 0) return@checkStoragePermission
        shareIcon.visibility = View.GONE
        progress.visibility = View.VISIBLE
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        image.draw(Canvas(bitmap))
        val uri = MediaStore.Images.Media.insertImage(
            fragment.requireContext().contentResolver, bitmap, "gallery_$position", null
        )?.let { Uri.parse(it) }
        if (uri != null) {
            val intent = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
            fragment.startActivity(Intent.createChooser(intent, null))
        }
        progress.visibility = View.GONE
        shareIcon.visibility = View.VISIBLE
    }
}
