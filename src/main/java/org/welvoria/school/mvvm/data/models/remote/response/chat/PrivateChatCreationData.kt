/*
 * Gson reply model holding a KeyValue read from JSON "data", plus an optional TileAdapterModel.
 */
package org.welvoria.school.mvvm.data.models.remote.response.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.KeyValue
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * Unlike PrivateChatCreationResponse, it also carries tileData, which Gson reads by field name and
 * which, as a var, can be set after parsing.
 */
data class PrivateChatCreationData constructor(@SerializedName("data") var keyValue: KeyValue, var tileData: TileAdapterModel? = null) :
    BaseResponses()
