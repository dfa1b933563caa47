/*
 * Wraps a server response whose data payload is kept as a raw Gson JsonObject for later parsing.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import com.google.gson.JsonObject
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class GlobalDataResponse(
    var data: JsonObject
) : BaseResponses()
