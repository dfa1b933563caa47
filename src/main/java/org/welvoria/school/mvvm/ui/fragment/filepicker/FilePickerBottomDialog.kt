/*
 * Lets the user pick files for a chat or a form. The sheet builds one button per allowed source,
 * and pick starts the system content chooser and remembers the kind of file. onActivityResult then
 * copies each returned document into the cache and passes the files, tagged with that kind, to
 * rel. Use newInstance, since configs and rel are set only there.
 */
package org.welvoria.school.mvvm.ui.fragment.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/**
 * Sheet offering the sources allowed by FilePickerConfigs (photo, video, voice, file/documents);
 * the chosen documents are copied into the cache and handed to FilePickerRel.
 */
class FilePickerBottomDialog : BottomSheetDialogFragment() {

    interface FilePickerRel {
        fun sendSelectedFiles(fileList: List<FilePickerData>)
    }

    /**
     * configs and rel sit in fields, not in arguments. A dialog re-created by the system therefore
     * gets default configs, which show no buttons, and no rel.
     */
    companion object {
        fun newInstance(configs: FilePickerConfigs, rel: FilePickerRel): FilePickerBottomDialog =
            FilePickerBottomDialog().also {
                it.configs = configs
                it.rel = rel
            }
    }

    private var configs = FilePickerConfigs()
    private var rel: FilePickerRel? = null
    /**
     * Kept because the chooser's result does not say which button was used.
     */
    private var pickType = FilePickType.DOCUMENT_FILE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        fun option(show: Boolean, title: String, type: FilePickType, mime: String) {
            if (!show) return
            val button = Button(requireContext())
            button.text = title
            button.setOnClickListener { pick(type, mime) }
            root.addView(button)
        }
        // Photo and camera share one button that opens the image chooser.
        option(configs.photo || configs.camera, "Photo", FilePickType.IMAGE_FILE, "image/*")
        option(configs.video, "Video", FilePickType.VIDEO_FILE, "video/*")
        option(configs.voice, "Voice", FilePickType.VOICE_FILE, "audio/*")
        option(configs.file || configs.doucuments, "File", FilePickType.DOCUMENT_FILE, "*/*")
        return root
    }

    private fun pick(type: FilePickType, mime: String) {
        pickType = type
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mime)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, configs.multiSelect)
        startActivityForResult(intent, 4000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Also returns on cancel, and the dialog then stays open.
        if (requestCode != 4000 || resultCode != Activity.RESULT_OK || data == null) return
        val uris = mutableListOf<Uri>()
        // With several files the URIs come in clipData; a single pick comes in data.
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data.data?.let { uris.add(it) }
        // Documents that cannot be opened are dropped. If none remain, rel is not called, but the
        // dialog still closes.
        val files = uris.mapNotNull { copyToCache(it) }.map { FilePickerData(it, pickType) }
        if (files.isNotEmpty()) rel?.sendSelectedFiles(files)
        dismiss()
    }

    private fun copyToCache(uri: Uri): File? {
        val resolver = requireContext().contentResolver
        // The provider's display name is used when present; otherwise the URI's last segment, or
        // "file".
        var name = uri.lastPathSegment ?: "file"
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(0)
        }
        // each document in its own folder, so two of one name keep their own contents
        val file = File(File(requireContext().cacheDir, "picked/${uri.toString().hashCode()}").apply { mkdirs() }, File(name).name)
        val input = resolver.openInputStream(uri) ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
