// Stand-in for MaterialFilePicker (com.nbsp.materialfilepicker): picks one file through the system picker.
package com.nbsp.materialfilepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zhihu.matisse.copyToCache
import java.io.File
import java.util.regex.Pattern

/**
 * The picked file is copied to the cache folder and its path handed to the fragment's
 * onActivityResult(requestCode, RESULT_OK, data) in the "result_file_path" extra. A file whose
 * name the filter does not find, or a hidden one while hidden files are off, comes back as
 * RESULT_CANCELED. The system picker has its own menu and shows no directories to filter.
 */
class MaterialFilePicker {
    private var fragment: Fragment? = null
    private val args = Bundle()

    fun withSupportFragment(fragment: Fragment) = apply { this.fragment = fragment }

    fun withCloseMenu(closeable: Boolean) = this

    fun withHiddenFiles(show: Boolean) = apply { args.putBoolean(ARG_HIDDEN, show) }

    fun withFilter(pattern: Pattern) = apply { args.putString(ARG_FILTER, pattern.pattern()) }

    fun withFilterDirectories(directoriesFilter: Boolean) = this

    fun withTitle(title: String) = apply { args.putString(ARG_TITLE, title) }

    fun withRequestCode(requestCode: Int) = apply { args.putInt(ARG_REQUEST, requestCode) }

    fun start() {
        val host = fragment ?: throw IllegalStateException("withSupportFragment() not called")
        host.childFragmentManager.beginTransaction()
            .add(PickerFragment().apply { arguments = Bundle(args) }, "material_file_picker").commitNow()
    }

    /** Headless child of the caller's fragment: starts the picker and answers the parent. */
    class PickerFragment : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) return
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            startActivityForResult(Intent.createChooser(intent, requireArguments().getString(ARG_TITLE)), 1)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val args = requireArguments()
            val uri = data?.data
            val path = if (resultCode == Activity.RESULT_OK && uri != null) copyToCache(requireContext(), uri, "picked") else null
            val name = path?.let { File(it).name }
            val filter = args.getString(ARG_FILTER)?.let { Pattern.compile(it) }
            val accepted = name != null && (filter == null || filter.matcher(name).find()) &&
                (args.getBoolean(ARG_HIDDEN) || !name.startsWith("."))
            val parent = requireParentFragment()
            parentFragmentManager.beginTransaction().remove(this).commit()
            parent.onActivityResult(
                args.getInt(ARG_REQUEST),
                if (accepted) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                if (accepted) Intent().putExtra("result_file_path", path) else null
            )
        }
    }

    private companion object {
        const val ARG_HIDDEN = "hidden"
        const val ARG_FILTER = "filter"
        const val ARG_TITLE = "title"
        const val ARG_REQUEST = "request"
    }
}
