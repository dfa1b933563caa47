/*
 * Sends ratings through the repository and publishes each outcome as a Resource. setRate and
 * setCallRate share one send routine; they differ only in the LiveData written and the request
 * made.
 */
package org.welvoria.school.mvvm.ui.fragment.rate

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.rate.CallRate
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import retrofit2.Response

/** Sends a tile rating or a call rating and reports Loading, Success or Error. */
class RateViewModel(app: Application, val repo: RateRepository) : BaseViewModel(app, repo) {

    private val _rateResponse = MutableLiveData<Resource<BaseResponses>>()
    val rateResponse: LiveData<Resource<BaseResponses>> = _rateResponse
    private val _callRateResponses = MutableLiveData<Resource<BaseResponses>>()
    val callRateResponses: LiveData<Resource<BaseResponses>> = _callRateResponses

    fun setRate(rate: Rate) = send(_rateResponse) { repo.setRate(rate) }

    fun setCallRate(callRate: CallRate) = send(_callRateResponses) { repo.setCallRate(callRate) }

    private fun send(
        target: MutableLiveData<Resource<BaseResponses>>,
        call: suspend () -> Response<BaseResponses>
    ) = viewModelScope.launch {
        // Without a connection no request is made and no Loading is posted, so observers see only
        // the Error.
        if (!hasInternetConnection()) {
            target.postValue(Resource.Error(app.getString(R.string.internet_error), errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }
        target.postValue(Resource.Loading())
        try {
            val response = call()
            // A non-2xx response becomes a SERVER_ERROR carrying the text from getMessage. A 2xx
            // response carries its body, which may be null.
            target.postValue(
                if (response.isSuccessful) Resource.Success(response.body())
                else Resource.Error(getMessage(response), errorType = ErrorType.SERVER_ERROR)
            )
        } catch (e: Exception) {
            // Any exception thrown by the call, such as a timeout or a parse failure, is reported
            // with the same network error text as the offline case.
            target.postValue(Resource.Error(app.getString(R.string.internet_error), errorType = ErrorType.NETWORK_ERROR))
        }
    }
}
