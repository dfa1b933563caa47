/*
 * Tests of MChatMessageViewModel: sending a text over the SignalR hub, and opening private and
 * group chats against the shared server fixture. Each test signs in as 09120000201, builds the
 * view model on the app database, and destroys the hub's shared connection afterwards. The send
 * test first connects the hub through MainViewModel and waits for the connected status. It then
 * checks that the server got the message and that the local row is marked "posted". The group test
 * joins a group online, reopens it offline from the kept data, and sees an unjoined group fail
 * with NETWORK_ERROR.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import androidx.lifecycle.SavedStateHandle
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.data.repository.main.MainRepository
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** The chat screen's jobs: a text message over the hub, and opening a private or a group chat. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class MChatMessageViewModelTest {
    private val state = SchoolServerFixture.server.state
    private lateinit var app: MApp
    private lateinit var viewModel: MChatMessageViewModel

    @Before
    fun signIn() {
        app = RuntimeEnvironment.getApplication() as MApp
        AppTestNet.online(app, "09120000201")
        viewModel = MChatMessageViewModel(app, MChatMessageRepository(MApp.database!!))
    }

    /**
     * The hub connection is held by a shared instance, so it is torn down after each test.
     */
    @After
    fun close() = SignalRWebSocket.instance(app).destroyConnection()

    private fun <T> await(what: () -> T?): T = AppTestNet.some(what)

    @Test
    fun aTextMessageGoesOverTheHubAndIsStoredAsPosted() {
        val me = state.user("09120000201")["id"].asInt
        val other = state.user("09120000202")["id"].asInt
        state.chats[931] = Gson().toJsonTree(mapOf("id" to 931, "title" to "", "chatType" to 0, "groupChatId" to "",
            "members" to listOf(me, other), "deleted" to false)).asJsonObject
        // as MainActivity opens the hub (the start-up provider initialises WorkManager on a device)
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        val main = MainViewModel(app, MainRepository(MApp.database!!), SavedStateHandle())
        main.reCreateSignalR()
        // The send waits until the hub reports it is connected (true).
        await { main.signalRConnectionStatus.value?.takeIf { it } }

        viewModel.sendTextMessage(SendChatMessage().apply { chatId = 931; content = "salam" }, null)

        // The fixture records messages per chat, and the test waits for the first one in chat 931.
        val sent = await { state.messages[931]?.firstOrNull() }
        assertEquals("salam", sent["content"].asString)
        assertEquals(me, sent["senderId"].asInt)
        val dao = MApp.database!!.mChatDao
        // The local row is looked up by the id the server assigned.
        val stored = await { AppTestNet.read { dao.getChatMessageById(sent["id"].asInt) } }
        assertEquals("posted", stored.sendStatus)
        // No message is left among the local, unsent ones once the server accepts it.
        assertTrue(runBlocking { dao.getLocalMessages() }.isEmpty())
    }

    @Test
    fun aPrivateChatIsOpenedWithTheMobileTheTileNames() {
        state.user("09120000203").apply { addProperty("fname", "Sara"); addProperty("lname", "Karimi") }
        val tile = TileAdapterModel()

        viewModel.createPrivateChat("{\"mobile\":\"09120000203\"}", tile, null)

        val created = await { viewModel.createPrivateChat.value?.takeIf { it !is Resource.Loading } }
        // The key of keyValue carries the new chat's id as text.
        val chatId = (created as Resource.Success).data!!.keyValue.key.toInt()
        // The tile's title is filled from the server's first and last name.
        assertEquals("Sara Karimi", tile.title)
        assertTrue(state.chats[chatId]!!.getAsJsonArray("members").contains(state.user("09120000203")["id"]))
    }

    @Test
    fun aJoinedGroupChatIsKeptAndOpensAgainOffline() {
        viewModel.createMGroupChat("{\"groupChatId\":\"class7\",\"title\":\"Class 7\"}", "class7", TileAdapterModel())
        val joined = await { viewModel.createGroupChat.value?.takeIf { it !is Resource.Loading } } as Resource.Success
        val chatId = joined.data!!.chatId
        assertEquals("class7", state.chats[chatId]!!["groupChatId"].asString)

        AppTestNet.offline(app)
        // The value is reset to null so the await sees only the answer to the next call.
        viewModel.createGroupChat.value = null
        viewModel.createMGroupChat("{\"groupChatId\":\"class7\"}", "class7", TileAdapterModel())
        // Offline, the chat id for class7 comes back equal to the one from the online join.
        assertEquals(chatId, (await { viewModel.createGroupChat.value } as Resource.Success).data!!.chatId)

        viewModel.createGroupChat.value = null
        // class8 was never joined, so offline there is nothing kept to return.
        viewModel.createMGroupChat("{\"groupChatId\":\"class8\"}", "class8", TileAdapterModel())
        assertEquals(ErrorType.NETWORK_ERROR, await { viewModel.createGroupChat.value }.errorType)
    }
}
