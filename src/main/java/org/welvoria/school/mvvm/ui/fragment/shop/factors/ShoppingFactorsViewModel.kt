package org.welvoria.school.mvvm.ui.fragment.shop.factors

import android.app.Application
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** View model of the invoices page; only the base settings are used. */
class ShoppingFactorsViewModel(app: Application, val repo: ShoppingFactorsRepository) : BaseViewModel(app, repo)
