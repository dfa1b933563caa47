package org.welvoria.school.mvvm.data.repository.discuss

import com.google.gson.annotations.SerializedName
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/** Answer to a chat creation: the new chat's id ("data"). */
data class ChatCreationResponse(@SerializedName("data") var chatId: Int? = null, var tileData: TileAdapterModel? = null) : BaseResponses()
