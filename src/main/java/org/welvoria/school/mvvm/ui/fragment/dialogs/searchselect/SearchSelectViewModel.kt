/*
 * Runs repository lookups in viewModelScope and reports each one through LiveData as Loading and
 * then Success or Error. searchQuery feeds searchSelectList, which the dialog observes.
 * citySearchQuery parses a list of ItemValue into citySearchSelectList. Both methods check
 * connectivity first and map an IOException to NETWORK_ERROR and a non-successful response to
 * SERVER_ERROR. postValue lets them set values off the main thread. Values posted in quick
 * succession may be merged, so only the last one reaches observers.
 */
package org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.welvoria.school.mvvm.data.models.local.formmaker.ItemValue
import org.welvoria.school.mvvm.data.models.remote.response.searchselect.SearchSelectResponse
import org.welvoria.school.mvvm.data.repository.dialogs.searchselect.SearchSelectRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import retrofit2.Response

class SearchSelectViewModel(
        app:Application,
        val searchSelectRepository: SearchSelectRepository)
    : BaseViewModel(app) {
    var searchSelectList: MutableLiveData<Resource<SearchSelectResponse>> = MutableLiveData()
    val citySearchSelectList: MutableLiveData<Resource<List<ItemValue>>> = MutableLiveData()

    /**
     * The Job is returned so a caller can cancel the lookup.
     */
    fun searchQuery(fieldId: String, query: String): Job {
        return viewModelScope.launch {
            searchSelectList.postValue(Resource.Loading())
            if (!hasInternetConnection()) {
                // Errors carry an empty message, null data and an ErrorType. Observers tell
                // failures apart by that type alone.
                searchSelectList.postValue(Resource.Error<SearchSelectResponse>("", null, ErrorType.NETWORK_ERROR))
                return@launch
            }
            val response = try {
                searchSelectRepository.searchQuery(fieldId, query)
            } catch (e: IOException) {
                searchSelectList.postValue(Resource.Error<SearchSelectResponse>("", null, ErrorType.NETWORK_ERROR))
                return@launch
            }
            searchSelectList.postValue(handleSearchResultResponse(response))
        }
    }

    fun citySearchQuery(fieldId: String) = viewModelScope.launch {
        citySearchSelectList.postValue(Resource.Loading())
        if (!hasInternetConnection()) {
            citySearchSelectList.postValue(Resource.Error<List<ItemValue>>("", null, ErrorType.NETWORK_ERROR))
            return@launch
        }
        // A non-successful response posts SERVER_ERROR after Loading.
        val response = try {
            searchSelectRepository.citySearchQuery(fieldId)
        } catch (e: IOException) {
            citySearchSelectList.postValue(Resource.Error<List<ItemValue>>("", null, ErrorType.NETWORK_ERROR))
            return@launch
        }
        if (response.isSuccessful)
        {
            var itemValues: List<ItemValue>? = ArrayList()
            // The body is either a JSON array or a string holding a JSON array
            itemValues = if (response.body() != null) {
                // The body is read as a JSON element. A body such as [{...}] is parsed directly,
                // and a JSON string whose text is an array is parsed in a second step.
                if (response.body()!!.isJsonArray) {
                    val gson = Gson()
                    val items = gson.fromJson(response.body()!!.asJsonArray, Array<ItemValue>::class.java)
                    items.toList()
                } else {
                    val gson = Gson()
                    val items = gson.fromJson(response.body()!!.asString, Array<ItemValue>::class.java)
                    items.toList()
                }
            } else {
                ArrayList()
            }
            // itemValues is never null at this point, so a successful response always posts
            // Success, with an empty list when the body is missing.
            itemValues?.let { Resource.Success(it) }?.let {
                citySearchSelectList.postValue(it)
            }
        } else {
            citySearchSelectList.postValue(Resource.Error<List<ItemValue>>("", null, ErrorType.SERVER_ERROR))
        }
    }

    private fun handleSearchResultResponse(response: Response<SearchSelectResponse>): Resource<SearchSelectResponse> {
        if (response.isSuccessful) {
            // A successful response is expected to carry a body. A null body throws here instead
            // of producing an Error.
            return Resource.Success(response.body()!!)
        }
        return Resource.Error<SearchSelectResponse>("", null, ErrorType.SERVER_ERROR)
    }
}
