package org.welvoria.school.mvvm.ui.fragment.shop

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.repository.shop.ShoppingCartRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartViewModel

/** The cart an "AddToShopping" tile fills, as the cart and receipt screens list and total it. */
@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {
    private fun product(id: Int, price: Long, count: Int = 1) =
        Product().apply { this.id = id; title = "item $id"; this.price = price; this.count = count }

    private fun cart(): List<Product> {
        shadowOf(Looper.getMainLooper()).idle()
        return ShoppingCartViewModel.cart.value!!
    }

    @Test
    fun addedProductsAreCountedTotalledAndRemoved() {
        ShoppingCartViewModel.cart.value = emptyList()
        val app = RuntimeEnvironment.getApplication() as MApp
        val vm = BaseViewModelFactory(app, ShoppingCartRepository(MApp.database!!)).create(ShoppingCartViewModel::class.java)

        // what OnTileClickAction's "AddToShopping" hands on, twice for the same product
        ShoppingCartViewModel.addProducts(listOf(product(1, 1000), product(2, 250, 2)))
        cart()
        ShoppingCartViewModel.addProducts(listOf(product(1, 1000)))
        assertEquals(listOf(1 to 2, 2 to 2), cart().map { it.id to it.count })
        assertEquals(2500L, ShoppingCartViewModel.total(cart()))

        vm.removeProduct(cart()[0]) // the cart list's remove button
        assertEquals(listOf(2), cart().map { it.id })
        assertEquals(500L, ShoppingCartViewModel.total(cart()))
    }
}
