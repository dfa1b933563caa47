package org.welvoria.school.v2.data.model.remote.response.comment

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/** Answer to an attached file: the name the server stored it under. */
data class MediaFileResponse(@SerializedName("data") var fileName: String? = null) : BaseResponses()
