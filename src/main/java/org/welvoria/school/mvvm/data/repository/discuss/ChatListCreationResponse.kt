/*
 * Gson fills the list from the "data" JSON array, alongside the fields from BaseResponses.
 */
package org.welvoria.school.mvvm.data.repository.discuss

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class ChatListCreationResponse(
   @SerializedName("data") val data: List<ChatListData>
) : BaseResponses()
