/*
 * Renders the app-wide cart held in ShoppingCartViewModel.cart, rebuilding the list adapter,
 * long-press handler and total on each change. Removing a product posts a new list to that
 * LiveData. The new list returns through the same observer and redraws the page.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.cart

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.repository.shop.ShoppingCartRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/**
 * The cart: each product with its count and price, and the total; a long press removes a product.
 * Paying is done on the payment page, which is not rebuilt here: the cart stays unpaid.
 */
class ShoppingCartFragment : BaseFragment() {
    companion object {
        fun newInstance(data: String, profile: Profile, settings: Settings): ShoppingCartFragment {
            val fragment = ShoppingCartFragment()
            fragment.arguments = Bundle().apply {
                putString("data", data)
                // The profile's first and last names are joined with a space for the header.
                putString("userName", "${profile.fname} ${profile.lname}")
            }
            return fragment
        }
    }

    private lateinit var viewModel: ShoppingCartViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, ShoppingCartRepository(MApp.database!!))
            .create(ShoppingCartViewModel::class.java)
        return inflater.inflate(R.layout.frg_shopping_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_cart_user).text = requireArguments().getString("userName")
        val list = view.findViewById<ListView>(R.id.lv_cart_products)
        // Observed with viewLifecycleOwner, so the observer is dropped with the view while the
        // cart itself outlives the fragment.
        ShoppingCartViewModel.cart.observe(viewLifecycleOwner) { products ->
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                products.map { "${it.title}  x${it.count}  ${it.price * it.count}" })
            // The handler is set again with each list, so position indexes the same products list
            // the adapter shows.
            list.setOnItemLongClickListener { _, _, position, _ ->
                viewModel.removeProduct(products[position])
                true
            }
            view.findViewById<TextView>(R.id.tv_cart_total).text = ShoppingCartViewModel.total(products).toString()
        }
    }
}
