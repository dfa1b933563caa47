/*
 * Gson reply model whose JSON "data" integer array becomes chatsShouldDeleted.
 */
package org.welvoria.school.mvvm.data.models.remote.response.chat

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * The list is nullable, so a null or missing "data" field leaves it null.
 */
data class ChatDeletionResponse constructor(@SerializedName("data") var chatsShouldDeleted: List<Int>?) :
    BaseResponses()
