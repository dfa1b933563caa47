/*
 * Checks SearchSelectViewModel against the shared server fixture. With a Wi-Fi network, a query
 * returns the field's items that match the typed text. With no network capabilities, it reports a
 * NETWORK_ERROR. Results are read from the view model's LiveData by polling.
 */
package org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.repository.dialogs.searchselect.SearchSelectRepository
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** A select field's search dialog asks the server for the field's items matching the typed text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class SearchSelectViewModelTest {
    private val state = SchoolServerFixture.server.state
    private val app = MApp.applicationContext()
    private val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Idles the main looper so posted LiveData updates land, then returns the first result that is
     * not Loading. It polls every 20 ms and fails after 5 s.
     */
    private fun <T> await(vm: SearchSelectViewModel, read: () -> Resource<T>?): Resource<T> {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.takeIf { it !is Resource.Loading }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun typedTextFindsTheFieldsMatchingItems() {
        // Marks the active network as Wi-Fi, so the connectivity check treats the device as
        // online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val items = """[{"id":"1","text":"Tehran"},{"id":"2","text":"Tabriz"},{"id":"3","text":"Tehranpars"}]"""
        // Form 901 holds one field named "77", whose items are stored as a JSON string. "77" is
        // the field name the search passes.
        state.forms[901] = JsonObject().apply {
            add("data", JsonArray().apply { add(JsonObject().apply { addProperty("name", "77"); addProperty("items", items) }) })
        }
        val vm = SearchSelectViewModel(app, SearchSelectRepository())

        vm.searchQuery("77", "Tehran")
        val found = await(vm) { vm.searchSelectList.value }

        assertTrue(found is Resource.Success)
        // "Tehran" matches "Tehran" and "Tehranpars" but not "Tabriz", and the order of the stored
        // items is kept.
        assertEquals(listOf("Tehran", "Tehranpars"), found.data!!.searchSelectData.map { it.text })
    }

    @Test
    fun withoutANetworkTheSearchReportsANetworkError() {
        // Null capabilities make the active network look absent.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        val vm = SearchSelectViewModel(app, SearchSelectRepository())

        vm.searchQuery("77", "Teh")
        val result = await(vm) { vm.searchSelectList.value }

        assertEquals(ErrorType.NETWORK_ERROR, result.errorType)
    }
}
