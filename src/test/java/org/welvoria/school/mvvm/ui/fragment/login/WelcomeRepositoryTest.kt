/*
 * Tests of WelcomeRepository's suspend calls against the server fixture, run inside runBlocking.
 * The phone is stored in MSharePk before login(), which answers "1" for an unknown number and "2"
 * for a known one. The SMS code is read straight from the fixture's smsCodes map. A confirmed code
 * then registers the user, and the sync calls return the archive name and the same user id.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.AccessGroups

/** Login by phone and code, then the sync, through WelcomeRepository against the school-server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class WelcomeRepositoryTest {
    private val server = SchoolServerFixture.server
    private val repository = WelcomeRepository(MApp.database!!)
    private fun text(value: String) = value.toRequestBody("text/plain".toMediaType())

    /** The phone the user typed, as the login screen keeps it. */
    private fun phone(mobile: String) = MSharePk.putString(MApp.applicationContext(), "mobileNumber", mobile)

    @Test
    fun theSmsCodeRegistersTheUserAndTheSyncNamesTheArchive() = runBlocking {
        phone("09121230001")
        assertEquals("1", repository.login().body()!!.result) // a new user

        // The code is read from the server's map without calling any route.
        val code = server.state.smsCodes["09121230001"]!!
        val confirmed = repository.confirmLoginCode(text(code), text("Ali"), text("Rezaei"), null).body()!!
        assertEquals("1", confirmed.result)
        assertEquals("Ali", confirmed.fName)

        val sync = repository.getSyncData(AccessGroups()).body()!!
        assertTrue(sync.jsonData!!["fileName"].asString.endsWith(".zip"))
        val global = repository.globalSyncApi().body()!!.jsonData.asJsonObject
        // The global sync reports the same id that confirming the code returned.
        assertEquals(confirmed.userId, global["appuserId"].asInt)
        assertEquals("2", repository.login().body()!!.result) // known now
    }

    @Test
    fun aWrongCodeIsRefused() = runBlocking {
        phone("09121230002")
        repository.login()

        val refused = repository.confirmLoginCode(text("00000"), text("A"), text("B"), null).body()!!

        // The result is compared as text: "0" or "-1" sort before "1", so any such refusal passes.
        assertTrue(refused.result!! < "1")
    }
}
