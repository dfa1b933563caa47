/*
 * Dexter callback for the attachment permission request. When every requested permission is
 * granted, it opens FileTypeDialog with the types the view model allows. Each choice returns
 * through StorageFileTypeClickListener.
 */
package org.welvoria.school.v2.ui.feedback

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/** Once storage and camera are granted, offers the kinds of file the tile allows. */
class StoragePermissionListener(val fragment: FeedbackFragment) : MultiplePermissionsListener {

    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // A null report or any denied permission shows nothing and gives the user no message.
        if (report?.areAllPermissionsGranted() == true) {
            val vm = fragment.viewModel
            FileTypeDialog(vm.allowSendPhoto, vm.allowSendVideo, vm.allowSendFile, StorageFileTypeClickListener(this))
                .show(fragment.childFragmentManager, "FileTypeDialog")
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>?, token: PermissionToken?
    ) {
        // Continues the request at once, without showing a rationale.
        token?.continuePermissionRequest()
    }
}
