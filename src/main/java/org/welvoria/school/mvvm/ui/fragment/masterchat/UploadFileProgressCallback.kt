package org.welvoria.school.mvvm.ui.fragment.masterchat

import org.welvoria.school.controller.myclasses.UploadRequestBody
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage

/** Upload progress of a chat file, posted under the message's localKey. */
class UploadFileProgressCallback(private val vm: MChatMessageViewModel, private val message: MChatMessage) :
    UploadRequestBody.UploadCallback {
    override fun onProgressUpdate(percentage: Int) {
        vm.fileUploadingProcess[message.localKey]?.postValue(percentage)
    }

    override fun onUploadComplete() {
        vm.fileUploadingProcess[message.localKey]?.postValue(100)
    }
}

/** A resent file's upload: its row is already marked "uploading", so no progress is shown. */
class ResendUploadProgressCallback : UploadRequestBody.UploadCallback {
    override fun onProgressUpdate(percentage: Int) {}
    override fun onUploadComplete() {}
}
