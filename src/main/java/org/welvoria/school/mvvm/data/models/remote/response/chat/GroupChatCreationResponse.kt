/*
 * Gson reply model pairing the integer JSON "data" value, chatId, with an untyped tileData.
 */
package org.welvoria.school.mvvm.data.models.remote.response.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * tileData has no SerializedName, so Gson matches it by its own field name.
 */
data class GroupChatCreationResponse constructor(@SerializedName("data") var chatId: Int,var tileData:Any? = null) :
    BaseResponses()
