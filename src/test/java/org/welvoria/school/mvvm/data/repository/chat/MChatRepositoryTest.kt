/*
 * Runs member search, chat creation and chat deletion against the fixture server, using
 * MChatRepository and MembersSearchRepository. The searching user is picked through the
 * mobileNumber preference. Each response feeds the next step: the found member's appUserId creates
 * the chat, and that chat id must first appear in the remote chat list and then disappear from it.
 */
package org.welvoria.school.mvvm.data.repository.chat

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.MembersSearchRepository

/** Member search, a new chat in the chat list, and its deletion, against the school-server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class MChatRepositoryTest {
    private val state = SchoolServerFixture.server.state
    private val repository = MChatRepository(MApp.database!!)

    /**
     * Gives the state's user a first name and marks it registered, then returns that JSON user.
     */
    private fun member(mobile: String, name: String) = state.user(mobile).apply {
        addProperty("fname", name)
        addProperty("registered", true)
    }

    @Test
    fun aFoundMemberGetsAChatThatCanBeDeleted() = runBlocking {
        member("09124560001", "Omid")
        val sara = member("09124560002", "Sarvenaz")
        MSharePk.putString(MApp.applicationContext(), "mobileNumber", "09124560001")

        // Searching by name returns only the other member's id, not the searching user.
        val found = repository.searchMembers("Sarvenaz").body()!!.members!!
        assertEquals(listOf(sara["id"].asInt), found.map { it.appUserId })

        val chatId = MembersSearchRepository(MApp.database!!).createChat("", found[0].appUserId).body()!!.chatId!!
        // With an empty list passed in, the new chat is the only remote chat returned.
        assertEquals(listOf(chatId), repository.getRemoteChats(emptyList()).body()!!.mChatEntries!!.map { it.id })

        // The real chat and the unknown id 999999 are both asked for deletion; only the real id is
        // reported as deleted.
        assertEquals(listOf(chatId), repository.deleteChatEntry(mutableListOf(chatId, 999999)).body()!!.chatsShouldDeleted)
        assertTrue(repository.getRemoteChats(emptyList()).body()!!.mChatEntries!!.isEmpty())
    }
}
