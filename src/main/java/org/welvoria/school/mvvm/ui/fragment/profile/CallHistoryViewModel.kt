/*
 * Exposes stored call history to the UI as LiveData and passes insert and delete requests to
 * CallHistoryRepository, each running as a coroutine on the main dispatcher.
 */
package org.welvoria.school.mvvm.ui.fragment.profile

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.repository.profile.CallHistoryRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

class CallHistoryViewModel(app:Application, val repository:CallHistoryRepository):BaseViewModel(app) {

    fun getAll() : LiveData<List<CallHistory>> = repository.getAll()

    /**
     * Uses a standalone scope instead of viewModelScope, so the delete is not cancelled when this
     * ViewModel is cleared.
     */
    fun deleteCallHistory(callHistory: CallHistory) = CoroutineScope(Dispatchers.Main).launch {
        repository.deleteCallHistory(callHistory)
    }

    fun insertCallHistory(callHistory: CallHistory) = viewModelScope.launch {
        repository.insertToCallHistory(callHistory)
    }
}
