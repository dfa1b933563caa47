/*
 * Tests of MChatEntityViewModel's chat list and member search against the shared server fixture.
 * Each test signs in as 09120000101 before building the view model on the app database. Results
 * are awaited by observing a LiveData and idling the main looper, and the inserts are awaited
 * through their Job. Server chats are fetched, inserted by the test as the fragment does, and read
 * back from the database. Found members are stored, and the local filter then matches them by part
 * of a name. Going offline turns a search into NETWORK_ERROR.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.repository.chat.MChatRepository
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** The chat list and the member search, as MChatEntryFragment drives them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class MChatEntityViewModelTest {
    private val state = SchoolServerFixture.server.state
    private lateinit var app: MApp
    private lateinit var viewModel: MChatEntityViewModel

    @Before
    fun signIn() {
        app = RuntimeEnvironment.getApplication() as MApp
        AppTestNet.online(app, "09120000101")
        viewModel = MChatEntityViewModel(app, MChatRepository(MApp.database!!))
    }

    /**
     * observeForever makes the LiveData active, so a database-backed source computes a value. The
     * observer is never removed. 200 rounds of 50 ms give about 10 s.
     */
    private fun <T> await(live: LiveData<T>, done: (T?) -> Boolean): T? {
        live.observeForever { }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(live.value)) return live.value
            Thread.sleep(50)
        }
        throw AssertionError("no answer, last value ${live.value}")
    }

    /**
     * This polls the job up to 200 times at 20 ms and idles the looper so main-thread work it
     * waits on can run.
     */
    private fun finish(job: Job) {
        repeat(200) {
            if (job.isCompleted) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        throw AssertionError("still running")
    }

    @Test
    fun serverChatsAreStoredAndListed() {
        val me = state.user("09120000101")["id"].asInt
        val other = state.user("09120000102")["id"].asInt
        // Chat 901 has both users as members, so the server lists it for the signed-in one.
        state.chats[901] = Gson().toJsonTree(mapOf("id" to 901, "title" to "Sara", "chatType" to 0, "groupChatId" to "",
            "members" to listOf(me, other), "deleted" to false)).asJsonObject

        viewModel.getRemoteChats()
        val response = await(viewModel.chatsResponse) { it != null && it !is Resource.Loading }
        // the fragment stores what the server lists; the list then comes from the database
        viewModel.insertChatsEntries((response as Resource.Success).data!!.mChatEntries!!)

        // The list is read from the database, so it appears only after the insert above.
        val chats = await(viewModel.chats) { list -> list.orEmpty().any { it.id == 901 } }!!
        assertEquals("Sara", chats.first { it.id == 901 }.title)
    }

    @Test
    fun foundMembersAreKeptForTheLocalFilter() {
        // The user becomes registered and gets names, so the search can find them.
        state.user("09120000103").apply {
            addProperty("registered", true); addProperty("fname", "Reza"); addProperty("lname", "Tehrani")
        }

        viewModel.searchMembers("Reza")
        val found = await(viewModel.searchRes) { it is Resource.Success || it is Resource.Error }
        val members = (found as Resource.Success).data!!.members!!
        assertEquals(listOf("09120000103"), members.map { it.mobile })

        // stored as the fragment does; its local filter then finds the member by part of a name
        finish(viewModel.insertMemberSearch(members))
        // "Teh" matches part of the stored last name "Tehrani".
        viewModel.getFilteredSearchMembers("Teh", false)
        val filtered = await(viewModel.searchData) { !it.isNullOrEmpty() }!!
        assertEquals(listOf("Reza"), filtered.map { it.firstName })
    }

    @Test
    fun searchWithoutNetworkEndsInANetworkError() {
        // Going offline happens before the search, so the request fails before reaching the
        // server.
        AppTestNet.offline(app)
        viewModel.searchMembers("Reza")
        val answer = await(viewModel.searchRes) { it is Resource.Error }
        assertEquals(ErrorType.NETWORK_ERROR, answer!!.errorType)
        assertTrue(answer.message!!.isNotEmpty())
    }
}
