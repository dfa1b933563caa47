package org.welvoria.school.mvvm.ui.fragment.login

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import org.welvoria.school.R
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** Handles the sync answer: its data names the archives to fetch; errors offer a retry after 1 s. */
internal class SyncDataResObserver(val welcomeActivity: WelcomeActivity) :
    Observer<Resource<SyncBaseResponse>> {
    override fun onChanged(response: Resource<SyncBaseResponse>) {
        when (response) {
            is Resource.Loading -> welcomeActivity.findViewById<TextView>(R.id.tv_data_sync_state).apply {
                visibility = View.VISIBLE
                text = welcomeActivity.getString(R.string.receiving_data)
            }
            is Resource.Success -> response.data?.jsonData?.let { welcomeActivity.getSyncData(it) }
            is Resource.Error -> welcomeActivity.mHandler.postDelayed(
                if (response.errorType == ErrorType.NETWORK_ERROR) SyncDataResRunnable4(this) else SyncDataResRunnable3(this),
                1000
            )
        }
    }
}
