/*
 * Holds a sync response whose data field is kept as an unparsed Gson tree.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * JsonElement lets the data key hold an object, array or primitive without a fixed model class.
 */
data class GlobalSyncBaseResponse(@SerializedName("data") var jsonData: JsonElement) :
    BaseResponses()
