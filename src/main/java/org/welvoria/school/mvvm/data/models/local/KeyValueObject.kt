/*
 * Holds a string key, a nullable value and extra data for Gson JSON mapping and Java
 * serialization, and only key and value carry @Expose.
 */
package org.welvoria.school.mvvm.data.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class KeyValueObject : Serializable {
    @Expose
    @SerializedName("value")
    var value: String? = null

    @Expose
    @SerializedName("key")
    var key: String = ""

    @SerializedName("extraData")
    var extraData: String = ""
}
