package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartViewModel

/** "AddToShopping" tile: its products go into the shopping cart. */
internal fun addProductsToShopping(action: OnTileClickAction, products: List<Product>) {
    ShoppingCartViewModel.addProducts(products)
}
