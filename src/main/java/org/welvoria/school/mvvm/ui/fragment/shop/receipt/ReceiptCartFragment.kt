/*
 * Renders the shared cart as text. The observer rewrites the page body and title whenever
 * ShoppingCartViewModel.cart changes, so edits made on the cart page show up here too.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.receipt

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.data.repository.shop.ReceiptCartRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartViewModel

/** Receipt of the current cart: one line per product and the total (unpaid). */
class ReceiptCartFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        BaseViewModelFactory(MApp.applicationContext() as Application, ReceiptCartRepository(MApp.database!!))
            .create(ReceiptCartViewModel::class.java)
        return inflater.inflate(R.layout.frg_plain_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ShoppingCartViewModel.cart.observe(viewLifecycleOwner) { products ->
            view.findViewById<TextView>(R.id.tv_plain_page_text).text =
                products.joinToString("\n") { "${it.title}  x${it.count}  ${it.price * it.count}" }
            // The title view holds the total, computed as the sum of price times count over all
            // products.
            view.findViewById<TextView>(R.id.tv_plain_page_title).text = ShoppingCartViewModel.total(products).toString()
        }
    }
}
