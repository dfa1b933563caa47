/*
 * Runs the Call-based ApiService endpoints synchronously with execute() against the server held by
 * SchoolServerFixture. Each test seeds the server state directly (tiles, user credit) and then
 * reads fields from the JSON bodies that come back. Every request carries a token built from a
 * mobile number and the DataParser app key, so different mobiles act as different users.
 */
package org.welvoria.school.controller.api

import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.mvvm.data.models.constants.GET_HTML_TEXT
import org.welvoria.school.mvvm.util.Utils

/** The old Call-based API (ApiService) against the school-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {
    /**
     * The same state object the server answers from, so writes here change what the endpoints
     * return.
     */
    private val state = SchoolServerFixture.server.state
    private val appKey = DataParser.instance.getAppKey()
    /**
     * Combines the mobile with the app key through Utils.getuserToken; each test uses its own
     * mobile so users do not mix.
     */
    private fun token(mobile: String) = Utils.instance.getuserToken(mobile, appKey)
    private fun text(value: String) = value.toRequestBody("text/plain".toMediaType())

    private fun tile(id: Int, build: JsonObject.() -> Unit) {
        // Sets serverId to match the map key, then lets build() add the fields the test needs; an
        // existing tile with that id is replaced.
        state.tiles[id] = JsonObject().apply { addProperty("serverId", id); build() }
    }

    @Test
    fun contentStaysUnpaidUntilTheUserHasCredit() {
        tile(7) { addProperty("price", 50) }
        // A lambda, so the identical purchase can be sent before and after credit is added;
        // body()!! fails the test if the body is empty.
        val buy = { ApiService.apiInterface.buyContent(token("09120000007"), text("7")).execute().body()!! }

        val refused = buy()
        assertEquals("-1", refused["result"].asString)

        // Credit 80 against price 50 leaves 30, which is the Remaining value checked below.
        state.user("09120000007").addProperty("credit", 80)
        val bought = buy()
        assertEquals("0", bought["result"].asString)
        assertEquals(30, bought["data"].asJsonObject["Remaining"].asLong)
    }

    @Test
    fun htmlPageIsAskedForWithASealedMethodName() {
        tile(8) { addProperty("html", "<p>hi</p>") }
        // The method name is sealed with the app key from GET_HTML_TEXT followed by the tile id,
        // here 8; getData sends it as given.
        val method = Utils.instance.getMethode(appKey, GET_HTML_TEXT + 8)

        val page = ApiService.getApiInterface().getData(token("09120000008"), method).execute().body()!!

        assertEquals("<p>hi</p>", page["data"].asString)
    }

    @Test
    fun profileFormIsSavedAndFoundThroughTheFixedFlowAddress() {
        val saved = ApiService.apiInterface.saveFormData(token("09120000009"), 249, mapOf("Value_1287" to "09120000009"))
            .execute().body()!!

        // The full flow address ends in the same id, 249, and uses the same filter map as the
        // save, so the single match has to be the saved record, with its Id equal to the save's
        // result.
        val found = ApiService.apiInterface
            .getPainData("https://school-api.example/Api/Flow/mapProcess/249", mapOf("Value_1287" to "09120000009"))
            .execute().body()!!

        assertEquals(1, found.size())
        assertEquals(saved["result"].asInt, found[0].asJsonObject["Id"].asInt)
    }
}
