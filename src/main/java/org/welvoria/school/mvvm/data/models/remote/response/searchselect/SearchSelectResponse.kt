/*
 * Search-select answer with the matching items, each an id and a text, under "data"; an absent
 * list stays empty.
 */
package org.welvoria.school.mvvm.data.models.remote.response.searchselect

import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.data.models.local.formmaker.ItemValue
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

data class SearchSelectResponse(@SerializedName("data") var searchSelectData: List<ItemValue> = emptyList()) : BaseResponses()
