// Stand-in for uCrop (com.yalantis.ucrop): writes the source image, scaled into the maximum size, to the destination.
package com.yalantis.ucrop

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.concurrent.thread
import kotlin.math.min

/**
 * No crop screen: the whole picture is kept (free-style), scaled down to fit withMaxResultSize,
 * saved as PNG when the destination ends in .png and JPEG otherwise. The fragment gets
 * onActivityResult(REQUEST_CROP, RESULT_OK, data) with the destination in [getOutput], or
 * RESULT_CANCELED when the source cannot be read.
 */
class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var maxWidth = 0
    private var maxHeight = 0

    fun withMaxResultSize(width: Int, height: Int) = apply {
        maxWidth = width
        maxHeight = height
    }

    /**
     * The options are ignored here, while uCrop hands them to its crop screen for settings such as
     * free-style cropping and the grid.
     */
    fun withOptions(options: Options) = this

    fun start(context: Context, fragment: Fragment) {
        val resolver = context.applicationContext.contentResolver
        thread(isDaemon = true, name = "UCrop") {
            val ok = try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                open(resolver, source).use { BitmapFactory.decodeStream(it, null, bounds) }
                var sample = 1
                while (maxWidth > 0 && maxHeight > 0 &&
                    (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight)) sample *= 2
                var bitmap = open(resolver, source).use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                }!!
                if (maxWidth > 0 && maxHeight > 0 && (bitmap.width > maxWidth || bitmap.height > maxHeight)) {
                    val scale = min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
                    bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1),
                        (bitmap.height * scale).toInt().coerceAtLeast(1), true)
                }
                val png = destination.path.orEmpty().endsWith(".png", ignoreCase = true)
                (if (destination.scheme == "file") FileOutputStream(destination.path) else resolver.openOutputStream(destination)!!).use {
                    bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
                }
            } catch (e: Exception) {
                // A failure comes back as RESULT_CANCELED in this stub, while uCrop reports errors
                // with its own UCrop.RESULT_ERROR result code.
                Log.w("UCrop", "cannot crop $source", e)
                false
            }
            Handler(Looper.getMainLooper()).post {
                if (fragment.isAdded) fragment.onActivityResult(
                    REQUEST_CROP,
                    if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                    if (ok) Intent().putExtra(EXTRA_OUTPUT_URI, destination) else null
                )
            }
        }
    }

    private fun open(resolver: ContentResolver, uri: Uri): InputStream =
        if (uri.scheme == "file") FileInputStream(uri.path) else resolver.openInputStream(uri)!!

    /** The crop screen's settings; this stand-in shows no crop screen, so they are kept only. */
    class Options {
        private var freeStyleCropEnabled = false
        private var showCropGrid = true

        fun setFreeStyleCropEnabled(enabled: Boolean) {
            freeStyleCropEnabled = enabled
        }

        fun setShowCropGrid(show: Boolean) {
            showCropGrid = show
        }
    }

    companion object {
        /**
         * uCrop's REQUEST_CROP is 69 and this stub's is 1069, so results match only for callers
         * that compare against the constant by name.
         */
        const val REQUEST_CROP = 1069
        private const val EXTRA_OUTPUT_URI = "ucrop_output_uri"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
