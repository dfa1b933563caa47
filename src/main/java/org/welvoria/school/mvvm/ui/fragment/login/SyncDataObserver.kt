package org.welvoria.school.mvvm.ui.fragment.login

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/**
 * Handles the sync answer: its data goes to WelcomeActivity.getSyncData; a server error or a lost
 * connection shows its message with a retry (SyncDataErrorRunnable / SyncDataNetworkErrorRunnable).
 */
internal class SyncDataObserver(val welcomeActivity: WelcomeActivity) : Observer<Resource<SyncBaseResponse>> {
    override fun onChanged(response: Resource<SyncBaseResponse>?) {
        when (response) {
            is Resource.Success -> response.data?.jsonData?.let { welcomeActivity.getSyncData(it) }
            is Resource.Error -> Handler(Looper.getMainLooper()).post(
                if (response.errorType == ErrorType.NETWORK_ERROR) SyncDataNetworkErrorRunnable(this)
                else SyncDataErrorRunnable(this)
            )
            else -> {}
        }
    }
}

internal typealias SyncDataResObserver = SyncDataObserver
