/*
 * Tests the shopping cart and the wallet with the app running under Robolectric. The first test
 * works on ShoppingCartViewModel's shared cart directly. Products added through the static
 * addProducts merge by id, total sums price times count, and removeProduct drops an entry. The
 * other two tests go through the test server fixture: it grants credit, a tile is tapped, and the
 * buy dialog's pay button is pressed. They then check the wallet balance, or that a later refresh
 * opens the tile without the buy dialog. Each read of the cart idles the main looper first, so
 * that posted LiveData updates land before the value is checked.
 */
package org.welvoria.school.mvvm.ui.fragment.shop

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeInnerFactoryAdapter
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletFragment
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.repository.shop.ShoppingCartRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartViewModel
import java.time.Duration

/** The cart an "AddToShopping" tile fills, as the cart and receipt screens list and total it; the wallet a purchase spends. */
@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {
    /**
     * Builds a Product whose title comes from its id; count defaults to 1, so a plain call adds
     * one unit.
     */
    private fun product(id: Int, price: Long, count: Int = 1) =
        Product().apply { this.id = id; title = "item $id"; this.price = price; this.count = count }

    /**
     * Reading with !! relies on the cart having a value, which the first test sets before any
     * read.
     */
    private fun cart(): List<Product> {
        // Runs pending main-thread work, so an addProducts or removeProduct update posted to the
        // cart is applied before the value is taken.
        shadowOf(Looper.getMainLooper()).idle()
        return ShoppingCartViewModel.cart.value!!
    }

    @Test
    fun addedProductsAreCountedTotalledAndRemoved() {
        // The cart lives on the companion and is shared by every test in the run, so it is emptied
        // first; left-over products would change the counts and totals below.
        ShoppingCartViewModel.cart.value = emptyList()
        val app = RuntimeEnvironment.getApplication() as MApp
        // The instance is built through the app's factory over MApp.database and is only used for
        // removeProduct; adding and totalling go through the companion.
        val vm = BaseViewModelFactory(app, ShoppingCartRepository(MApp.database!!)).create(ShoppingCartViewModel::class.java)

        // what OnTileClickAction's "AddToShopping" hands on, twice for the same product
        ShoppingCartViewModel.addProducts(listOf(product(1, 1000), product(2, 250, 2)))
        // Reading here lets the first add settle before the second one merges into it.
        cart()
        ShoppingCartViewModel.addProducts(listOf(product(1, 1000)))
        // Product 1 was added twice with count 1 each and ends at count 2; product 2 keeps its
        // count of 2; the order of first addition is kept.
        assertEquals(listOf(1 to 2, 2 to 2), cart().map { it.id to it.count })
        // 2 × 1000 + 2 × 250 = 2500.
        assertEquals(2500L, ShoppingCartViewModel.total(cart()))

        // cart()[0] is product 1, so only product 2 should remain.
        vm.removeProduct(cart()[0]) // the cart list's remove button
        assertEquals(listOf(2), cart().map { it.id })
        // 2 × 250 = 500.
        assertEquals(500L, ShoppingCartViewModel.total(cart()))
    }

    @Test
    fun theWalletShowsTheCreditLeftAfterPurchases() {
        val server = SchoolServerFixture.server
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121110032")
        // The school grants 10000, the starting balance that the purchases below spend from.
        java.net.URL(server.url() + "_test/credit?mobile=09121110032&credit=10000").readText() // the school grants credit
        // The expected end balance of 4500 is 10000 − 3000 − 2500, so the second purchase of 9601
        // takes nothing.
        for ((id, price) in listOf(9601 to 3000L, 9602 to 2500L, 9601 to 3000L)) { // the bought tile, still priced, paid again
            // The server's record for the tile is set on each pass, so that its price agrees with
            // the tile tapped next.
            server.state.tiles[id] = JsonObject().apply { addProperty("serverId", id); addProperty("parentId", 9600); addProperty("event", "Simple"); addProperty("price", price) }
            // Advancing the clock 900 ms each time keeps a tap from falling inside the previous
            // tap's debounce window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900)) // the tap debounce
            eventClick(TileAdapterModel().apply { serverId = id; title = "lesson $id"; event = "Simple"; this.price = price }, activity.mainViewModel)
            val pay = AppTestNet.some { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.buy) }
            pay.performClick() // the buy dialog's pay button
            // Waiting for the old pay button to disappear keeps the next pass from finding this
            // dialog again.
            AppTestNet.until { !pay.isShown } // bought (or refused, as already bought): the dialog closes
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        // A Fragment tile whose eventData names Wallet opens WalletFragment.
        eventClick(TileAdapterModel().apply { serverId = 9603; title = "wallet"; event = "Fragment"; eventData = """[{"frgName":"Wallet"}]""" }, activity.mainViewModel)
        val wallet = AppTestNet.some { (activity.mainViewModel.fragNavController!!.currentFrag as? WalletFragment)?.view }
        // 10000 − 3000 − 2500 = 4500, shown as plain digits.
        AppTestNet.until { wallet.findViewById<TextView>(R.id.tv_wallet_balance).text.toString() == "4500" }
    }

    @Test
    fun aBoughtTileOpensWithoutTheBuySheetAfterTheNextRefresh() {
        val server = SchoolServerFixture.server
        // The size and percentWidth fields let the tile lay out in a home row so that it can be
        // found and clicked.
        server.state.tiles.clear() // the home page has only this tile
        server.state.tiles[9611] = JsonObject().apply {
            addProperty("serverId", 9611); addProperty("title", "Algebra workbook"); addProperty("event", "Simple"); addProperty("price", 3000)
            addProperty("tileImageWidth", 300); addProperty("tileImageHeight", 150); addProperty("percentWidth", 100)
        }
        // MainActivity up (its resume fetches the data archive), then a tap on the tile once the home shows it at [price]
        fun tapTheTile(price: Long): MainActivity {
            // Each call starts MainActivity again, so the second call sees the data fetched after
            // the purchase.
            val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121110033")
            val rows = (activity.mainViewModel.fragNavController!!.currentFrag as HomeFragment).requireView().findViewById<RecyclerView>(R.id.rc_home)
            // Each home row is a nested RecyclerView. The search looks for a row that has laid-out
            // children and whose adapter's current list holds tile 9611 at the given price, then
            // clicks that row's tile image.
            AppTestNet.some {
                (0 until rows.childCount).map { rows.getChildAt(it) as RecyclerView }.firstOrNull { row ->
                    row.childCount > 0 && (row.adapter as HomeInnerFactoryAdapter).differ.currentList.any { it.serverId == 9611 && it.price == price }
                }
            }.findViewById<View>(R.id.img_tile_simple).performClick()
            return activity
        }
        tapTheTile(3000)
        // Credit of 5000 covers the price of 3000 and is granted before the pay button is pressed.
        java.net.URL(server.url() + "_test/credit?mobile=09121110033&credit=5000").readText()
        val pay = AppTestNet.some { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.buy) }
        pay.performClick()
        AppTestNet.until { !pay.isShown } // bought
        // Waiting for price 0 makes sure the tap lands on the refreshed tile, not the one still
        // held at 3000.
        val activity = tapTheTile(0) // the next refresh stores it at price 0
        // pageId becoming the tile's id shows that the tap opened the tile's page and did not stop
        // at a buy dialog.
        AppTestNet.until { activity.mainViewModel.pageId == "9611" } // its page opens
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.buy))
    }
}
