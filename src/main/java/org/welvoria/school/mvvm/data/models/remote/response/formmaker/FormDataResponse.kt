/*
 * Answer that carries a form's definition under "data", beside the base result and message; it is
 * null when the server sends none.
 */
package org.welvoria.school.mvvm.data.models.remote.response.formmaker

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerData
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class FormDataResponse(@SerializedName("data") val formMakerData: FormMakerData? = null) : BaseResponses()
