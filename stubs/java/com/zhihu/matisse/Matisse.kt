// Stand-in for Matisse (com.zhihu.matisse): image/video picking through the system picker (ACTION_GET_CONTENT).
package com.zhihu.matisse

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File

class Matisse private constructor(internal val fragment: Fragment) {

    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean = true) = SelectionCreator(this, mimeTypes)

    companion object {
        private var appContext: Context? = null
        internal var maxSelectable = 1

        @JvmStatic
        fun from(fragment: Fragment): Matisse {
            appContext = fragment.requireContext().applicationContext
            return Matisse(fragment)
        }

        /** Local file paths of what the user picked (content is copied into the cache folder). */
        @JvmStatic
        fun obtainPathResult(data: Intent): List<String> {
            val clip = data.clipData
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
            return uris.take(maxSelectable).mapNotNull { copyToCache(appContext!!, it, "matisse") }
        }
    }
}

/** The system picker draws its own grid, so counters, engine and single-type mode change nothing here. */
class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    fun countable(countable: Boolean) = this

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    /** The camera is a device; the picker offers stored media only. */
    fun capture(enable: Boolean) = this

    fun captureStrategy(captureStrategy: CaptureStrategy) = this

    fun showSingleMediaType(showSingleMediaType: Boolean) = this

    fun imageEngine(imageEngine: ImageEngine) = this

    /** Opens the picker; the result comes to the fragment's onActivityResult under [requestCode]. */
    fun forResult(requestCode: Int) {
        Matisse.maxSelectable = maxSelectable
        val types = mimeTypes.map { it.mime }
        val family = types.map { it.substringBefore('/') }.distinct().singleOrNull()
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (family != null) "$family/*" else "*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        matisse.fragment.startActivityForResult(intent, requestCode)
    }
}

/** A file:// Uri gives its path; other content is copied to cacheDir/[folder] under its display name. */
internal fun copyToCache(context: Context, uri: Uri, folder: String): String? {
    if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
    val resolver = context.contentResolver
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    } ?: "picked_${System.currentTimeMillis()}." +
        (MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "bin")
    val target = File(File(context.cacheDir, folder).apply { mkdirs() }, File(name).name)
    val input = resolver.openInputStream(uri) ?: return null
    input.use { source -> target.outputStream().use { source.copyTo(it) } }
    return target.path
}
