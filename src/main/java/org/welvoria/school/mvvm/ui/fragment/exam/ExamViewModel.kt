/*
 * Loads exam questions into LiveData: each request first posts Loading, then either an Error
 * (offline, I/O failure or unsuccessful reply) or Success with the JSON body. The coroutine runs
 * in viewModelScope, so it is cancelled with the view model.
 */
package org.welvoria.school.mvvm.ui.fragment.exam

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.JsonObject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

import retrofit2.Response

import java.io.IOException

class ExamViewModel(app : Application, private var repos : ExamRepository) : BaseViewModel(app){

    val questions : MutableLiveData<Resource<JsonObject>> = MutableLiveData()

    fun getQuestions(examId : String) = viewModelScope.launch {
        questions.postValue(Resource.Loading())

        // Checked before calling the repository so no request is made while offline.
        if(!hasInternetConnection()){
            questions.postValue(Resource.Error(app.getString(
                R.string.network_error), errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }

        try {
            val response = repos.getQuestions(examId)
            questions.postValue(handleQuestionResponse(response))
        } catch (e : IOException) {
            questions.postValue(Resource.Error(app.getString(
                R.string.network_error), errorType = ErrorType.NETWORK_ERROR))
        }
    }

    private fun handleQuestionResponse(response : Response<JsonObject>) : Resource<JsonObject>{
        if(response.isSuccessful){
            // A successful reply with a null body falls through to the server error below.
            response.body()?.let {
                return Resource.Success(it)
            }
        }
        return Resource.Error("ServerError", errorType = ErrorType.SERVER_ERROR)
    }

}
