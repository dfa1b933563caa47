/*
 * Upload answer whose "data" object carries the file's name on the server; when absent, it
 * defaults to an empty name.
 */
package org.welvoria.school.mvvm.data.models.remote.response.fileupload

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class FileUploadResponse(@SerializedName("data") var file: UploadedFile = UploadedFile()) : BaseResponses() {
    data class UploadedFile(var serverFileName: String = "")
}
