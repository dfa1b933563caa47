package org.welvoria.school.mvvm.ui.fragment.buyscore

import android.app.Application
import org.welvoria.school.mvvm.data.repository.buyscore.BuyScoreRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** View model of the buy-score sheet; only the base settings are used. */
class BuyScoreViewModel(app: Application, val repo: BuyScoreRepository) : BaseViewModel(app, repo)
