package org.welvoria.school.mvvm.util

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.DiffUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.welvoria.school.R
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData

/** The files chosen to send are the same item when they carry the same file. */
class FileAdapterCallback(private val filePicker: FilePicker) : DiffUtil.ItemCallback<FilePickerData>() {
    override fun areItemsTheSame(oldItem: FilePickerData, newItem: FilePickerData) = oldItem.file == newItem.file

    override fun areContentsTheSame(oldItem: FilePickerData, newItem: FilePickerData) = oldItem == newItem
}

/** Once the picker is laid out (first pass only), a collapsed sheet keeps half the picker in view. */
class GlobalLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        BottomSheetBehavior.from(view.findViewById<View>(R.id.bottomSheetFilePickerView)).peekHeight = view.height / 2
    }
}
