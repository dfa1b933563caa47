package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.AppTestNet.some
import org.welvoria.school.AppTestNet.until
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava.WebSocketHubConnectionP2
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.util.Utils

/** The messenger as a user meets it: MainActivity's messenger icon, the server's chat list, a chat opened from it. */
@RunWith(RobolectricTestRunner::class)
class MessengerTest {
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    private val state get() = SchoolServerFixture.server.state

    // a new process starts with the chat screen's shared request empty; the sandbox keeps it from the test before
    @Before
    fun newProcess() {
        MChatMessageFragment.getChatMessage = GetChatMessage()
    }

    private fun user(mobile: String, name: String) = state.user(mobile).apply { addProperty("fname", name); addProperty("lname", "Karimi") }["id"].asInt

    private fun chat(id: Int, type: ForumType, groupChatId: String, title: String, vararg members: Int) {
        state.chats[id] = Gson().toJsonTree(mapOf("id" to id, "title" to title, "chatType" to type.value, "groupChatId" to groupChatId,
            "members" to members.toList(), "deleted" to false)).asJsonObject
    }

    /** Another user's own hub connection, opened as the app opens it. */
    private fun hub(mobile: String) = WebSocketHubConnectionP2(SchoolServerFixture.server.url() + "AppuserHub?" +
            Utils.instance.getuserToken(mobile, "").entries.joinToString("&") { "${it.key}=${it.value}" } + "&dId=2", "")
        .apply { connect(); until { isConnected } }

    private fun View.texts(): List<String> = ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList()) +
            listOfNotNull((this as? TextView)?.text?.toString())

    /** The messenger icon, then the list's row titled [title]; gives the row and the chat screen it opens. */
    private fun open(activity: MainActivity, title: String): Pair<View, MChatMessageFragment> {
        activity.findViewById<View>(R.id.imv_main_messenger).performClick()
        val list = some { (activity.mainViewModel.fragNavController!!.currentFrag as? MChatEntryFragment)?.view?.findViewById<RecyclerView>(R.id.rcMasterChat) }
        val row = some { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title in it.texts() } }
        row.performClick()
        return row to some { activity.mainViewModel.fragNavController!!.currentFrag as? MChatMessageFragment }
    }

    @Test
    fun aPrivateChatShowsWhatWasSentBeforeTheDeviceJoinedAndWhatArrivesWhileOpen() {
        val me = user("09121110051", "Ali")
        chat(9051, ForumType.PRIVATE, "", "", me, user("09121110052", "Sara"))
        // Sara writes on her own hub connection before this device has ever loaded the chat
        val sara = hub("09121110052")
        sara.invoke("SendChatMessage", listOf(mapOf("chatId" to 9051, "type" to 0, "localKey" to "s1", "content" to "salam", "reply" to 0)))
        until { state.messages[9051]?.size == 1 }

        val (row, chat) = open(AppTestNet.startMain(app, "09121110051"), "Sara Karimi")
        assertEquals("salam", row.findViewById<TextView>(R.id.tv_chat_entry_last_message).text.toString())
        assertEquals("1", row.findViewById<TextView>(R.id.tv_chat_entry_unread).text.toString())
        until { "salam" in chat.requireView().texts() }

        chat.mBinding.etChatMessage.setText("dorood")
        chat.mBinding.btnSendMessage.performClick()
        until { "dorood" in chat.requireView().texts() && state.messages[9051]!!.size == 2 }
        sara.invoke("SendChatMessage", listOf(mapOf("chatId" to 9051, "type" to 0, "localKey" to "s2", "content" to "chetori", "reply" to 0)))
        until { "chetori" in chat.requireView().texts() }
        sara.disconnect()
    }

    @Test
    fun aGroupOfThreeOpensAsAGroupWithItsMembers() {
        chat(9061, ForumType.GROUP, "class9", "Class 9", user("09121110061", "Ali"), user("09121110062", "Sara"), user("09121110063", "Reza"))

        val (_, chat) = open(AppTestNet.startMain(app, "09121110061"), "Class 9")
        assertEquals(ForumType.GROUP, MChatMessageFragment.chatCreationData.chatType)
        until { chat.requireView().findViewById<TextView>(R.id.tvChatStatus).text.toString().trim() == "3 کاربر" }
        chat.requireView().findViewById<View>(R.id.icGroupInfo).performClick()
        val members = some { chat.childFragmentManager.findFragmentByTag("ChatMembersDialog") as? ChatMembersDialog }.membersAdapter
        until { members.differ.currentList.map { it.firstName }.sorted() == listOf("Ali", "Reza", "Sara") }
    }
}
