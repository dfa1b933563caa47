/*
 * Opens a picker for photos, videos or any file, according to the option the file-type dialog
 * reports, always acting on the fragment held by the permission listener. Each option first
 * compares the fragment's current file count with its maximum, and shows the limit message instead
 * once it is reached. Results return to the fragment under request codes 1000, 2000 and 3000
 * respectively.
 */
package org.welvoria.school.v2.ui.feedback

import android.content.Intent
import android.os.Build
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import org.welvoria.school.controller.myclasses.MyGlideEngine

class StorageFileTypeClickListener(private val listener:StoragePermissionListener) : FileTypeDialog.OnClickListener{
    override fun onPhotoClicked() {
        if(listener.fragment.fileListPath.size<listener.fragment.maximumUploadFileCount) {
            // Photo picking allows JPEG and PNG, up to five items, and camera capture saved
            // through the app's provider authority.
            Matisse.from(listener.fragment)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(5)
                .capture(true)
                .captureStrategy(
                    CaptureStrategy(
                        false,
                        listener.fragment.requireContext().packageName + ".provider"
                    )
                )
                .imageEngine(MyGlideEngine())
                .forResult(1000)
        }else{
            listener.fragment.showMaximumLimitMsg()
        }

    }

    override fun onVideoClicked() {
        if(listener.fragment.fileListPath.size<listener.fragment.maximumUploadFileCount) {
            // Video picking shows only video media, up to five items, with no camera capture.
            Matisse.from(listener.fragment)
                .choose(MimeType.ofVideo(),true)
                .showSingleMediaType(true)
                .countable(true)
                .maxSelectable(5)
                .showSingleMediaType(true)
                .imageEngine(MyGlideEngine())
                .forResult(2000)
        }else{
            listener.fragment.showMaximumLimitMsg()
        }

    }

    override fun onFileClicked() {
        if(listener.fragment.fileListPath.size<listener.fragment.maximumUploadFileCount) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            // Multiple selection is requested only on platform versions that support the extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            // The openable category with a wildcard type lets the user pick any document that can
            // be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            listener.fragment.startActivityForResult(intent, 3000)
        }else{
            listener.fragment.showMaximumLimitMsg()
        }
    }
}
