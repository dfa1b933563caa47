/*
 * Tests the app's SignalR handling end to end. Before each test it sets the user's mobile, builds
 * a MainViewModel, recreates the hub connection and waits until the connection status is true. It
 * then registers for EventBus events. Each test pushes hub methods to that user through HubChats
 * and waits for the effect in the database, in a screen's adapter list or as a queued
 * GenericEvent. Every wait polls with a timeout, so a missing effect fails as a timeout. Teardown
 * unregisters from EventBus and destroys the connection held by SignalRWebSocket.instance.
 */
package org.welvoria.school.controller.service

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.local.wallet.WalletHistory
import org.welvoria.school.mvvm.data.repository.main.MainRepository
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.comment.CommentFragment
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussFragment
import org.welvoria.school.server.HubChats

/** What the app does with the hub's calls, sent by the server stand-in over the app's own hub connection. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class SignalRWebSocketTest {
    private val state = SchoolServerFixture.server.state
    private lateinit var app: MApp
    /**
     * The hub id of the signed-in user, set in connect(); hub() addresses every push to it.
     */
    private var me = 0
    /**
     * Events may be posted from the socket's thread, so they go into a thread-safe queue; put
     * never blocks on this unbounded queue.
     */
    private val events = LinkedBlockingQueue<GenericEvent>()

    @Subscribe
    fun onEvent(event: GenericEvent) = events.put(event)

    /** Opens the hub as MainActivity does (the start-up provider initialises WorkManager on a device). */
    @Before
    fun connect() {
        app = RuntimeEnvironment.getApplication() as MApp
        MSharePk.putString(app, "mobileNumber", "09120000301")
        me = state.user("09120000301")["id"].asInt
        // WorkManager.initialize throws when WorkManager is already initialised in this JVM, so a
        // repeat call is ignored.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        val main = MainViewModel(app, MainRepository(MApp.database!!), SavedStateHandle())
        // takeIf turns a false status into null, so the await keeps polling until the connection
        // reports true.
        main.reCreateSignalR()
        await { main.signalRConnectionStatus.value?.takeIf { it } }
        // Registered only after connecting, so events posted while connecting are not queued.
        EventBus.getDefault().register(this)
    }

    @After
    fun close() {
        EventBus.getDefault().unregister(this)
        SignalRWebSocket.instance(app).destroyConnection()
    }

    /**
     * The push goes to this user's sockets; asserting its result makes the test fail at once when
     * HubChats reports a failed send.
     */
    private fun hub(method: SignalMethods, arg: Any) = assertTrue(HubChats.of(state).send(me, method.value, arg))

    /**
     * Returns the first non-null result of what, as AppTestNet.some retries it.
     */
    private fun <T> await(what: () -> T?): T = org.welvoria.school.AppTestNet.some(what)

    private fun event(name: String): GenericEvent {
        while (true) {
            // Each poll waits up to 5 seconds for the next event and gives up with the missing
            // name. Unrelated events reset that wait, so the total time can run longer.
            val event = events.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no $name event")
            if (event.message == name) return event
        }
    }

    @Test
    fun aHubMadeAgainClosesTheConnectionItReplaces() {
        // a start makes the hub at its data (initSignalR) and again at its resume (reconnect)
        val main = MainViewModel(app, MainRepository(MApp.database!!), SavedStateHandle())
        // A second view model recreates the hub while the connection opened in connect() is still
        // up.
        main.reCreateSignalR()
        await { main.signalRConnectionStatus.value?.takeIf { it } }
        // A half-second pause gives any leftover duplicate connection time to register before the
        // sockets are counted.
        val end = System.currentTimeMillis() + 500
        AppTestNet.until { System.currentTimeMillis() > end }
        // Reads HubChats' private sockets map, keyed by user id, through reflection; this user's
        // set has to settle at exactly one socket.
        val sockets = HubChats::class.java.getDeclaredField("sockets").apply { isAccessible = true }.get(HubChats.of(state)) as Map<*, Set<*>>
        await { sockets[me]?.takeIf { it.size == 1 } }
    }

    @Test
    fun membersSurveysAndChatEntriesTheHubReportsAreStored() {
        // The payload says isOnline false, yet member 611 is later stored as online, so the hub
        // method decides the stored state, not that field.
        hub(SignalMethods.SET_ONLINE_MEMBER, mapOf("id" to 611, "isOnline" to false, "mChatId" to 61))
        hub(SignalMethods.SET_OFFLINE_MEMBER, mapOf("id" to 612, "isOnline" to false, "mChatId" to 61))
        hub(SignalMethods.ADD_MEMBER_TO_CHAT, mapOf("chatId" to 61, "memberId" to 611))
        hub(SignalMethods.SET_SURVEYS, mapOf("id" to 62, "isDone" to false))
        hub(SignalMethods.RECEIVE_MESSAGE, 63)

        val db = MApp.database!!
        // Waits until both members are stored, then indexes them by id.
        val members = await { AppTestNet.read { db.mChatDao.getAllMembers() }?.associateBy { it.id }?.takeIf { it.size == 2 } }
        assertEquals(true, members[611]!!.isOnline)
        assertEquals(false, members[612]!!.isOnline)
        // The observer is empty but keeps the LiveData active, so it produces a value to wait on;
        // it is never removed.
        val inChat = db.mChatDao.getMembersInChat(61).also { it.observeForever { } }.let { live -> await { live.value?.takeIf { it.isNotEmpty() } } }
        assertEquals(listOf(611), inChat.map { it.id })
        assertTrue(await { AppTestNet.read { db.surveyDao.getSurvey(62) } }.isDone)
        // Pushing RECEIVE_MESSAGE with 63 results in a stored chat entry with id 63.
        assertEquals(listOf(63), await { AppTestNet.read { db.chatDao.getChatEntries() }?.takeIf { it.isNotEmpty() } }.map { it.id })
    }

    @Test
    fun aForumShowsItsMessagesThenTheSentAndDeletedOnes() {
        // Forum 81 is seeded with messages 71 "first" and 72 "second".
        state.forums[81] = java.util.concurrent.CopyOnWriteArrayList(listOf("first", "second").mapIndexed { i, text ->
            com.google.gson.JsonObject().apply { addProperty("id", 71 + i); addProperty("comment", text) }
        })
        // A plain FragmentActivity hosts the fragment. commitNow creates its views before
        // findViewById runs.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, DiscussFragment.newInstance("81", "Class 7")).commitNow()
        // The adapter's own list, which shown() reads again on every poll.
        val messages = (activity.findViewById<RecyclerView>(R.id.rc_discuss_messages).adapter as MoreAdapter).list
        fun shown() = messages.map { (it as DiscussComments).comment }

        // the hub answers the screen's GetMessage with the forum's messages and hands a sent one to the
        // forum (every open connection of this test JVM, so only its arrival is checked)
        await { shown().takeIf { it.size == 2 } }
        activity.findViewById<android.widget.EditText>(R.id.et_discuss_message).setText("new")
        activity.findViewById<android.view.View>(R.id.btn_discuss_send).performClick()
        await { shown().takeIf { "new" in it } }
        hub(SignalMethods.DELETE_MSG_FORUM, 71)
        // Deleting message 71 removes "first". distinct() collapses any repeated arrivals of the
        // sent "new".
        assertEquals(listOf("second", "new"), await { shown().takeIf { "first" !in it } }.distinct())
    }

    @Test
    fun aTileCommentsScreenShowsAllThenTheConfirmedAndOthersComments() {
        // Tile 40 starts with one comment, id 91.
        state.comments[40] = java.util.concurrent.CopyOnWriteArrayList(listOf(com.google.gson.JsonObject().apply { addProperty("id", 91); addProperty("comment", "nice") }))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CommentFragment.newInstance("40")).commitNow()
        val comments = (activity.findViewById<RecyclerView>(R.id.rc_comments).adapter as MoreAdapter).list

        // the hub answers the screen's GetAllComments with the tile's comments
        await { comments.takeIf { it.size == 1 } }
        hub(SignalMethods.GET_SEND_CONFIRM, mapOf("id" to 92, "comment" to "mine"))
        hub(SignalMethods.GET_OTHERS_COMMENTS, listOf(mapOf("id" to 93, "comment" to "theirs")))
        // The comment answered by the confirm is appended after the loaded one, and the pushed
        // list of others' comments follows, giving three in order.
        assertEquals(listOf("nice", "mine", "theirs"), await { comments.map { (it as DiscussComments).comment }.takeIf { it.size == 3 } })
    }

    @Test
    fun aForumAndACommentsPageMadeBeforeTheirActivityStartsShowTheHubsAnswer() {
        state.forums[82] = java.util.concurrent.CopyOnWriteArrayList(listOf(com.google.gson.JsonObject().apply { addProperty("id", 75); addProperty("comment", "hello") }))
        state.comments[41] = java.util.concurrent.CopyOnWriteArrayList(listOf(com.google.gson.JsonObject().apply { addProperty("id", 94); addProperty("comment", "fine") }))
        // the pages' views are made while their activity is created (as after a rotation); they start with it
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).create()
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, DiscussFragment.newInstance("82", "Class 8"))
            .add(android.R.id.content, CommentFragment.newInstance("41")).commitNow()
        Thread.sleep(1000) // an answer to a question asked at once is in by now
        // Once started, both lists have to show answers that arrived before the start.
        screen.start()
        fun shown(list: Int) = (screen.get().findViewById<RecyclerView>(list).adapter as MoreAdapter).list.map { (it as DiscussComments).comment }
        assertEquals(listOf("hello"), await { shown(R.id.rc_discuss_messages).takeIf { it.isNotEmpty() } })
        assertEquals(listOf("fine"), await { shown(R.id.rc_comments).takeIf { it.isNotEmpty() } })
    }

    @Test
    fun walletHistoryIsHandedOnAsAList() {
        // The user's wallet is seeded with two entries, 5000 and -1200.
        state.wallet[me] = java.util.concurrent.CopyOnWriteArrayList(listOf(5000L, -1200L).map {
            com.google.gson.JsonObject().apply { addProperty("amount", it); addProperty("date", "1405/02/01") }
        })
        // Invoked directly with a null argument. The answer comes back as a GenericEvent whose
        // message is the method name.
        SignalRWebSocket.instance(app).invokeMethod(SignalMethods.GET_WALLET_HISTORY.value, null)

        @Suppress("UNCHECKED_CAST")
        val history = event(SignalMethods.GET_WALLET_HISTORY.value).dataModel as List<WalletHistory>
        assertEquals(listOf(5000L, -1200L), history.map { it.amount })
    }
}
