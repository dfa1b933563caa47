package org.welvoria.school.v2.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.welvoria.school.databinding.DialogFileTypeBinding

/**
 * Sheet that asks which kind of file to attach (photo, video or any file). The system makes it again
 * with no arguments (a rotation, a restored process); with no listener to answer, it closes.
 */
class FileTypeDialog(
    private val photoEnable: Boolean = false,
    private val videoEnable: Boolean = false,
    private val fileEnable: Boolean = false,
    private val listener: OnClickListener? = null
) : BottomSheetDialogFragment() {

    interface OnClickListener {
        fun onPhotoClicked()
        fun onVideoClicked()
        fun onFileClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogFileTypeBinding.inflate(inflater, container, false)
        binding.setPhotoEnable(photoEnable)
        binding.setVideoEnable(videoEnable)
        binding.setFileEnable(fileEnable)
        binding.btnPhoto.setOnClickListener { dismiss(); listener?.onPhotoClicked() }
        binding.btnVideo.setOnClickListener { dismiss(); listener?.onVideoClicked() }
        binding.btnFile.setOnClickListener { dismiss(); listener?.onFileClicked() }
        binding.executePendingBindings()
        return binding.root
    }
}
