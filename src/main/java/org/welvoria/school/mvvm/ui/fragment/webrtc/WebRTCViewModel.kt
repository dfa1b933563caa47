/*
 * Runs WebRTC repository calls in coroutines on viewModelScope and publishes the room lookup
 * result through LiveData. getRoom requests a room for a receiver and posts Success with the body,
 * or an Error tagged NETWORK_ERROR or SERVER_ERROR. showControlUIs and callStatus hold UI state
 * and are not changed here.
 */
package org.welvoria.school.mvvm.ui.fragment.webrtc

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.remote.response.webrtc.CallRequestResponse
import org.welvoria.school.mvvm.data.repository.webrtc.WebRTCRepository
import org.welvoria.school.mvvm.other.enums.CallStatus
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

class WebRTCViewModel(
    app: Application, val repository: WebRTCRepository
) : BaseViewModel(app) {

    var room = MutableLiveData<Resource<CallRequestResponse>>()
    var showControlUIs = MutableLiveData(true)
    var callStatus = MutableLiveData(CallStatus.PENDING)

    fun getRoom(receiverId: Int): Job = viewModelScope.launch {
        // Checking connectivity first lets an offline device get NETWORK_ERROR without making a
        // request.
        if (!hasInternetConnection()) {
            room.postValue(Resource.Error("", null, ErrorType.NETWORK_ERROR))
            return@launch
        }

        val response = try {
            repository.getRoom(receiverId = receiverId)
        } catch (e: IOException) {
            room.postValue(Resource.Error("", null, ErrorType.NETWORK_ERROR))
            return@launch
        }

        // A non-successful HTTP status maps to SERVER_ERROR, and a successful response must carry
        // a non-null body.
        if (response.isSuccessful)
            room.postValue(Resource.Success(response.body()!!))
        else
            room.postValue(Resource.Error("", null, ErrorType.SERVER_ERROR))
    }

    fun sendCallResponse(isReject: Boolean, isEndCall: Boolean, roomName: String): Job =
        viewModelScope.launch {
            // A failed send is dropped silently, so the caller gets no signal of it.
            try {
                repository.sendCallResponse(isReject = isReject, isEndCall = isEndCall, roomName = roomName)
            } catch (e: IOException) {
            }
        }

    fun upsertAppEvent(appEvent: AppEvents): Job = viewModelScope.launch { repository.upsertAppEvent(appEvent) }
}
