package org.welvoria.school.mvvm.ui.fragment.shop.receipt

import android.app.Application
import org.welvoria.school.mvvm.data.repository.shop.ReceiptCartRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** View model of the receipt; the cart itself is ShoppingCartViewModel.cart. */
class ReceiptCartViewModel(app: Application, val repo: ReceiptCartRepository) : BaseViewModel(app, repo)
