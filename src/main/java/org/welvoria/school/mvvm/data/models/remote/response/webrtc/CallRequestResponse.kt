/*
 * Gson reply model for a call request, carrying its details as the JSON "data" payload.
 */
package org.welvoria.school.mvvm.data.models.remote.response.webrtc

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * callRequestData is non-null in Kotlin, but Gson can leave it null if "data" is missing.
 */
data class CallRequestResponse(@SerializedName("data") var callRequestData: CallRequestData) :
    BaseResponses()
