package org.welvoria.school.mvvm.ui.fragment.invitation

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** Builds the invitation text from the app settings: the share text and the share link. */
class InvitationViewModel(app: Application, val repo: InvitationRepository) : BaseViewModel(app, repo) {
    val invitationText = MutableLiveData<String>()

    fun loadInvitationText() = viewModelScope.launch {
        val settings = repo.getBaseSettings()
        invitationText.postValue(listOfNotNull(settings?.shareText, settings?.shareLink).joinToString("\n"))
    }
}
