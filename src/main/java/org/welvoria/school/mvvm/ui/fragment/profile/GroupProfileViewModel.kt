/*
 * Fetches the selected access group and the profile from GroupRepository into two LiveData holders
 * that the UI observes; each fetch runs on its own in viewModelScope.
 */
package org.welvoria.school.mvvm.ui.fragment.profile

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.repository.profile.GroupRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

class GroupProfileViewModel(app: Application, val repository: GroupRepository) : BaseViewModel(app) {

    var accessGroup = MutableLiveData<AccessGroups>()
    var profile = MutableLiveData<Profile>()

    fun getSelectedAccessGroup() = viewModelScope.launch {
        // Setting value directly is allowed because viewModelScope runs on the main thread;
        // observers are notified only after the repository call returns.
        accessGroup.value = repository.getSelectedAccess()}

    fun loadProfile() = viewModelScope.launch {
        profile.value = repository.getScore()
    }
}
