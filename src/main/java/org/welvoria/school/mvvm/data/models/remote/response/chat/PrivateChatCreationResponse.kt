/*
 * Gson reply model whose only own field is the KeyValue read from JSON "data".
 */
package org.welvoria.school.mvvm.data.models.remote.response.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.local.KeyValue
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * keyValue is non-null in Kotlin, yet Gson can still leave it null when "data" is absent.
 */
data class PrivateChatCreationResponse constructor(@SerializedName("data") var keyValue: KeyValue) :
    BaseResponses()
