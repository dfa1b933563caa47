/*
 * Message plus optional contents, with annotations giving Gson the JSON keys, and Serializable
 * letting an instance be stored in a Bundle.
 */
package org.welvoria.school.model.eventBus

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ActionEvent(
    @Expose
    @SerializedName("message")
    var message: String,
    @Expose
    @SerializedName("contents")
    var contents: String? = null
) : Serializable
