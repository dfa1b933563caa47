package org.welvoria.school.mvvm.ui.fragment.wallet

import android.app.Application
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.mvvm.data.models.local.wallet.WalletHistory
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** The wallet's transactions as the hub last sent them. */
class WalletViewModel(app: Application, val repo: WalletRepository) : BaseViewModel(app, repo) {
    val history = MutableLiveData<List<WalletHistory>>(emptyList())
}
