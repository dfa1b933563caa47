package org.welvoria.school.mvvm.ui.fragment.shop.cart

import android.app.Application
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.repository.shop.ShoppingCartRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel

/** The shopping cart: products added by "AddToShopping" tiles, kept for the app's lifetime. */
class ShoppingCartViewModel(app: Application, val repo: ShoppingCartRepository) : BaseViewModel(app, repo) {
    companion object {
        val cart = MutableLiveData<List<Product>>(emptyList())

        /** Adds the products; one already in the cart gets its count raised instead. */
        fun addProducts(products: List<Product>) {
            val items = cart.value.orEmpty().toMutableList()
            for (product in products) {
                val same = items.find { it.id == product.id }
                if (same != null) same.count += product.count else items.add(product)
            }
            cart.postValue(items)
        }

        fun total(products: List<Product>): Long = products.sumOf { it.price * it.count }
    }

    fun removeProduct(product: Product) = cart.postValue(cart.value.orEmpty().filter { it.id != product.id })
}
