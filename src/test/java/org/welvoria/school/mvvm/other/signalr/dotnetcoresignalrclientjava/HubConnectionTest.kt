/*
 * Runs the app's WebSocket hub client against an in-process SchoolServer that is started for each
 * test and closed after it. Each connection gets an Events listener that queues connect,
 * disconnect, message and error events, and the tests block on that queue for up to five seconds
 * per event. The tests cover a chat message's delivery acknowledgement and its hand-off to the
 * other member, a push sent from the server side, refusal of an unknown token, and a hub
 * reconnecting after its server is restarted on the same port.
 */
package org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.server.HubChats
import org.welvoria.school.server.SchoolServer

/** The app's hub client against the server stand-in's AppuserHub. */
@RunWith(RobolectricTestRunner::class)
class HubConnectionTest {
    /**
     * Port 0 lets the system pick a free port. The property is a var because the reconnect test
     * swaps in a new server.
     */
    private var server = SchoolServer().start(0)

    @After
    fun stop() = server.close()

    private class Events : HubConnectionListener {
        val queue = LinkedBlockingQueue<Any>()
        override fun onConnected() = queue.put("connected")
        override fun onDisconnected() = queue.put("disconnected")
        override fun onMessage(message: HubMessage) = queue.put(message)
        override fun onError(exception: Exception) = queue.put(exception)
        // On a timeout it returns the string "nothing" instead of null, so a failed assertion
        // shows a readable value.
        fun next(): Any = queue.poll(5, TimeUnit.SECONDS) ?: "nothing"
        // Skips messages meant for other targets until one matches. Any non-message event,
        // including the "nothing" timeout, fails at once. If the first argument is an array, its
        // first element is the payload.
        fun message(target: String): JsonObject {
            while (true) {
                val event = next()
                if (event is HubMessage && event.target == target) return event.arguments[0].let {
                    if (it.isJsonArray) it.asJsonArray[0].asJsonObject else it.asJsonObject
                }
                if (event !is HubMessage) throw AssertionError("waiting for $target, got $event")
            }
        }
    }

    /** Opens the hub as the app does: its URL carries the user's token map (Utils.getuserToken) and the device. */
    private fun connect(mobile: String): Triple<HubConnection, Events, Int> {
        // Each token entry becomes key=value, and the entries are joined with "&" before dId=1 is
        // appended.
        val params = Utils.instance.getuserToken(mobile, "").entries.joinToString("&") { "${it.key}=${it.value}" }
        val events = Events()
        val hub = WebSocketHubConnectionP2(server.url() + "AppuserHub?$params&dId=1", "")
        hub.addListener(events)
        hub.connect()
        assertEquals("connected", events.next())
        assertTrue(hub.isConnected)
        // Returns the hub, its event queue and the user's server-side id, looked up by mobile.
        return Triple(hub, events, server.state.user(mobile)["id"].asInt)
    }

    @Test
    fun chatMessageIsDeliveredToItsSenderAndHandedToTheOtherMember() {
        val (ali, aliEvents, aliId) = connect("09120000001")
        val saraId = server.state.user("09120000002")["id"].asInt
        // Chat 5 is put into the server state before Sara connects, so her connect is reported to
        // Ali as a fellow member coming online.
        server.state.chats[5] = Gson().toJsonTree(mapOf("id" to 5, "title" to "", "chatType" to 0, "groupChatId" to "",
            "members" to listOf(aliId, saraId), "deleted" to false)).asJsonObject
        val (_, saraEvents) = connect("09120000002")
        assertTrue(aliEvents.message(SignalMethods.SET_ONLINE_MEMBER.value)["isOnline"].asBoolean)

        // localKey is the client's own key for the message. The delivery event echoes it together
        // with the server's messageId, which must match the id Sara receives.
        ali.invoke("SendChatMessage", listOf(mapOf("chatId" to 5, "type" to 0, "localKey" to "5_a_1", "content" to "salam", "reply" to 0)))

        val delivery = aliEvents.message(SignalMethods.DELIVERY_CHAT_MESSAGE.value)
        assertEquals("5_a_1", delivery["localKey"].asString)
        val received = saraEvents.message(SignalMethods.CHAT_ADD_MESSAGE.value)
        assertEquals(delivery["messageId"].asInt, received["id"].asInt)
        assertEquals("salam", received["content"].asString)
        assertEquals(aliId, received["senderId"].asInt)
    }

    @Test
    fun appReceivesWhatTheServerSendsItAndAnUnknownUserIsRefused() {
        val (_, events, aliId) = connect("09120000001")
        // Sent from the server side straight to Ali's id, with no client call first.
        HubChats.of(server.state).send(aliId, SignalMethods.SHOW_MESSAGE.value, mapOf("msg" to "kelas farda tatil ast"))
        assertEquals("kelas farda tatil ast", events.message(SignalMethods.SHOW_MESSAGE.value)["msg"].asString)

        val stranger = Events()
        WebSocketHubConnectionP2(server.url() + "AppuserHub?token=nobody&dId=2", "").apply {
            addListener(stranger)
            connect()
        }
        // An unknown token yields an Exception as the first event instead of "connected".
        assertTrue(stranger.next() is Exception)
    }

    @Test
    fun reconnectsAfterTheHubDrops() {
        // a fixed port (bound with address reuse), so that the restarted server takes it again
        val port = ServerSocket(0).use { it.localPort }
        server.close()
        server = SchoolServer().start(port)
        val (hub, events) = connect("09120000001")
        server.close()
        // A drop may be reported either as a disconnect or as an error.
        assertTrue(events.next().let { it == "disconnected" || it is Exception })
        assertFalse(hub.isConnected)

        server = SchoolServer().start(port)
        // The same hub object connects again, with no new instance.
        hub.connect()
        assertEquals("connected", events.next())
        // On the restarted server, liking tile 40 is expected to give a likeCount of 1.
        hub.invoke(SignalMethods.TOGGLE_LIKE_TILE.value, 40)
        val info = events.message(SignalMethods.SUBSCRIBE_TILE_INFO.value)
        assertEquals(40, info["tileId"].asInt)
        assertEquals(1, info["likeCount"].asInt)
    }
}
