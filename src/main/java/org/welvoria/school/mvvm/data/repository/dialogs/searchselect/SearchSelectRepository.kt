/*
 * Sends search requests through the shared Retrofit API. One method wraps the field id and query
 * as plain-text request bodies and returns a typed search response. The other sends the field id
 * as an integer for a city lookup and returns raw JSON.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.mvvm.data.repository.dialogs.searchselect

import com.google.gson.JsonElement
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.remote.response.searchselect.SearchSelectResponse
import retrofit2.Response

class SearchSelectRepository {

    suspend fun searchQuery(fieldId: String, query: String): Response<SearchSelectResponse> {
        val fieldIdPart = RequestBody.create(MediaType.parse("text/plain"), fieldId)
        val queryPart = RequestBody.create(MediaType.parse("text/plain"), query)
        return RetrofitInstance.api.searchSelectData(fieldIdPart, queryPart)
    }

    /**
     * fieldId.toInt() throws NumberFormatException before any request is made when the id is not
     * numeric, for example "12a".
     */
    suspend fun citySearchQuery(fieldId: String): Response<JsonElement> {
        return RetrofitInstance.api.searchSelectData(fieldId.toInt())
    }
}
