/*
 * Checks MChatDao on the app database. A locally created chat gets a negative id, and its members
 * and messages are read back against that id. A pending local message moves to its server id once
 * delivery is reported. LiveData queries are read through the await helper.
 */
package org.welvoria.school.mvvm.data.models.db.chat

import android.os.Looper
import androidx.lifecycle.LiveData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.other.enums.MessageType

@RunWith(RobolectricTestRunner::class)
class MChatDaoTest {
    private val db = AppDatabase.instance(RuntimeEnvironment.getApplication())
    private val dao = db.mChatDao

    @After
    fun close() = db.close()

    /**
     * Keeps the LiveData active with an empty observer that is never removed. It then makes up to
     * 200 rounds of draining the main looper and sleeping 10 ms. The return inside repeat leaves
     * await itself; if no value comes, the helper fails with "no value".
     */
    private fun <T> LiveData<T>.await(): T {
        observeForever { }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value?.let { return it }
            Thread.sleep(10)
        }
        error("no value")
    }

    @Test
    fun aNewChatGetsALocalIdWithItsMembersAndMessages() = runBlocking {
        // The sixth argument, 1, is the profile's app user id, which is the same id as the member
        // "Me" inserted next.
        db.profileDao.insertAndUpdate(Profile("Me", "Self", "", 0, "0", 1, 3))
        dao.insertChatMember(MChatMember(1, "Me", "Self"))
        // A chat entry inserted without an id becomes -1, the smallest chat id.
        dao.insertChatEntry(MChatEntry(title = "Ali"))
        dao.insertMChatMemberTr(MChatMember(7, "Ali", "Rezaei", mMobile = "0912"))

        assertEquals(-1, dao.getSmallestChatEntryId())
        // Returns the other member, 7, not the user's own member 1.
        assertEquals(7, dao.getMemberIdOfTheChat(-1)!!.id)
        // Sorted because the query's order is not checked; both the user and member 7 belong to
        // chat -1.
        assertEquals(listOf(1, 7), dao.getMembersInChat(-1).await().map { it.id }.sorted())
        assertEquals(7, dao.getExistenceMemberByMobile("0912")!!.id)

        dao.insertChatMessages(MChatMessage().apply { id = 10; chatId = -1; senderId = 7; content = "salam"; sendStatus = "received" })
        val messages = dao.getChatMessages(-1).await()
        assertEquals(listOf("salam"), messages.map { it.content })
        // The sender name is member 7's last name, matched through senderId.
        assertEquals("Rezaei", messages[0].senderName)
    }

    @Test
    fun pendingMessagesAreDeliveredUnderTheServerId() = runBlocking {
        val message = MChatMessage().apply { chatId = 5; senderId = 1; content = "hi"; sendStatus = "pending" }
        // Stored with id -1 and a generated localKey, which the delivery below refers to.
        dao.insertLocalChatMessage(message, "device")
        val pending = dao.getLocalMessages()
        assertEquals(listOf(-1), pending.map { it.id })

        // The delivery names the message type, the localKey and server id 100; afterwards no local
        // messages remain and the row is found under 100 as "posted".
        dao.updateDeliveryMessages(listOf(DeliveryChatMessageResponse(MessageType.TEXT.value, pending[0].localKey!!, 100)))
        assertEquals(emptyList<MChatMessage>(), dao.getLocalMessages())
        assertEquals("posted", dao.getChatMessageById(100)!!.sendStatus)
    }

    @Test
    fun aSecondFileUploadDoesNotReplaceTheFirst() = runBlocking {
        // After this local insert takes -1, the first explicit pending message lands at -2. After
        // increaseLocalMessageAutoId, the second lands at 0. Both rows therefore survive with
        // separate ids.
        dao.insertLocalChatMessage(MChatMessage().apply { chatId = 5; sendStatus = "pending" }, "device")
        dao.insertChatMessage(MChatMessage().apply { chatId = 5; localKey = "first"; sendStatus = "pending" })
        dao.increaseLocalMessageAutoId()
        dao.insertChatMessage(MChatMessage().apply { chatId = 5; localKey = "second"; sendStatus = "pending" })

        assertEquals("first", dao.getChatMessageById(-2)!!.localKey)
        assertEquals("second", dao.getChatMessageById(0)!!.localKey)
    }
}
