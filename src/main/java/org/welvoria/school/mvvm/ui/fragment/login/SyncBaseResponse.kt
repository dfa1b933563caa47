package org.welvoria.school.mvvm.ui.fragment.login

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/** Answer to a sync request: fileName, folder, menus, and optionally accessId and access. */
data class SyncBaseResponse(@SerializedName("data") var jsonData: JsonObject? = null) : BaseResponses()
