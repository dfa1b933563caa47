/*
 * Shows a plain page for invoices. onCreateView builds the view model through the shared factory,
 * with a repository over the app database, then inflates the generic plain-page layout.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.factors

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/** Plain page of the past invoices ("ShoppingFactors" tile); the invoices are a server job. */
class ShoppingFactorsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        BaseViewModelFactory(MApp.applicationContext() as Application, ShoppingFactorsRepository(MApp.database!!))
            .create(ShoppingFactorsViewModel::class.java)
        return inflater.inflate(R.layout.frg_plain_page, container, false)
    }
}
