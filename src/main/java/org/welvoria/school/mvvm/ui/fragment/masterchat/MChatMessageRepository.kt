/*
 * Repository for one chat. Server calls go through RetrofitInstance.api, while stored chats,
 * messages and members go through db.mChatDao. Text messages are sent over the SignalR hub, not
 * over HTTP. A file message takes two steps: sendFile or uploadFile uploads the file to get the
 * server file name, then sendAttachment or the hub sends a request that carries that name.
 * sendAttachment also writes the delivery it gets back into the DAO. getSmallestChatEntry is the
 * only method here that wraps its read in a Room transaction.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import androidx.room.withTransaction
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.myclasses.UploadRequestBody
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.db.chat.MembersInChat
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.models.local.discusscomment.GroupChatIDs
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatFileRequest
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData
import java.io.File
import java.net.URLEncoder

/** One chat: its stored messages and members, and the server's messages, members, files and chat creation. */
class MChatMessageRepository(db: AppDatabase) : BaseRepository(db) {
    /**
     * A getter, so each use reads db.mChatDao afresh.
     */
    private val dao get() = db.mChatDao

    // server
    suspend fun getDiffChatMessages(getChatMessage: GetChatMessage) = RetrofitInstance.api.getChatMessages(getChatMessage)

    suspend fun getChatMembers(chatId: Int) = RetrofitInstance.api.getChatMembers(chatId)

    /** Opens (or finds) the private chat with a user named by app user id or by mobile. */
    suspend fun createPrivateChat(user: String) = RetrofitInstance.api.createPrivateChat(user.toRequestBody("text/plain".toMediaType()))

    /**
     * The group chat event data is sent as the request body as it is.
     */
    suspend fun createMGroupChat(groupChatEventData: GroupChatEventData) = RetrofitInstance.api.createMGroupChat(groupChatEventData)

    /** Messages go over the hub, as MainRepository sends them. */
    fun sendMessage(sendChatMessage: List<SendChatMessage>) {
        // Returns nothing: the list is handed to the hub under the method name SendChatMessage, so
        // callers get no answer or delivery from this call.
        SignalRWebSocket.instance(MApp.applicationContext()).invokeMethod("SendChatMessage", sendChatMessage)
    }

    /**
     * setCallOutTime(true) is applied before api is reached, for file uploads only. The raw
     * Response comes back, and uploadThenSendFile decides between "failed" and "pending" by
     * isSuccessful.
     */
    suspend fun sendFile(file: File, uploadCallback: UploadRequestBody.UploadCallback) =
        RetrofitInstance.setCallOutTime(true).api.uploadChatFile(filePart(file, UploadRequestBody(file, "multipart/form-data", uploadCallback)))

    /** Uploads a chat file; the answer carries the name the server stored it under (content). */
    suspend fun uploadFile(file: File, sendChatFileRequest: SendChatFileRequest, progress: (Int) -> Unit): SendChatFileRequest {
        // Progress percentages are forwarded as they arrive, and completion is reported as 100, so
        // the caller sees 100 even if the last progress update was lower.
        val body = UploadRequestBody(file, "multipart/form-data", object : UploadRequestBody.UploadCallback {
            override fun onProgressUpdate(percentage: Int) = progress(percentage)
            override fun onUploadComplete() = progress(100)
        })
        // Unlike sendFile, the Response here is not returned; only the server file name is taken
        // from it.
        val response = RetrofitInstance.setCallOutTime(true).api.uploadChatFile(filePart(file, body))
        // A new request is built and the argument is left as it is. chatId and type are copied
        // over, and content is the server file name, or "" when the response has no body, as with
        // an error response.
        return SendChatFileRequest().apply {
            chatId = sendChatFileRequest.chatId
            type = sendChatFileRequest.type
            content = response.body()?.file?.serverFileName ?: ""
        }
    }

    /**
     * The form field is named "file", and the file name is URL-encoded as UTF-8; for example, "my
     * photo.jpg" becomes "my+photo.jpg", because URLEncoder turns a space into "+".
     */
    private fun filePart(file: File, body: UploadRequestBody) =
        MultipartBody.Part.createFormData("file", URLEncoder.encode(file.name, "utf-8"), body)

    /** Sends an uploaded file as a message; its answer, the delivery, marks the row of that localKey posted under the server's id. */
    suspend fun sendAttachment(sendChatFileRequest: SendChatFileRequest) = RetrofitInstance.api.sendChatFile(sendChatFileRequest).also { response ->
        response.body()?.delivery?.let { dao.updateDeliveryMessages(listOf(it)) }
    }

    // stored messages
    fun getChatMessages(chatId: Int) = dao.getChatMessages(chatId)

    suspend fun getLastMessageByChatId(chatId: Int) = dao.getLastMessage(chatId)

    suspend fun insertChatMessage(chatMessage: MChatMessage) = dao.insertChatMessage(chatMessage)

    suspend fun insertChatMessages(chatMessages: List<MChatMessage>, appUserId: Int) = dao.insertListChatMessages(chatMessages, appUserId)

    suspend fun insertLocalMessage(chatMessage: MChatMessage, deviceId: String) = dao.insertLocalChatMessage(chatMessage, deviceId)

    suspend fun getLocalMessages() = dao.getLocalMessages()

    /**
     * The !! throws NullPointerException when the DAO finds no local message of that type, so this
     * must only be called after insertLocalMessage has stored one of that type.
     */
    suspend fun getLocalFileMessage(messageType: Int) = dao.getLocalFileMessage(messageType = messageType)!!

    suspend fun getLocalMessageMaxId() = dao.getLocalMessageMaxId()

    suspend fun increaseLocalMessageAutoId() = dao.increaseLocalMessageAutoId()

    /**
     * Deletes by localKey, the same key uploadThenSendFile uses to track a file message and its
     * upload progress.
     */
    suspend fun deleteLocalMessage(localKey: String) = dao.deleteChatMessageByLocalKey(localKey)

    suspend fun updateMessage(mId: Int, mContent: String) = dao.updateChatContentMessage(mId, mContent)

    /**
     * The arguments come in this order: content first, then the status, then the localKey that
     * picks the row. uploadThenSendFile passes the status "failed" or "pending" here.
     */
    suspend fun updateFileMessageContent(fileContent: String, sendStatus: String, localKey: String) =
        dao.updateFileMessageContent(fileContent, sendStatus, localKey)

    /**
     * The percentage is stored on the row of that localKey, so the progress of the upload lives in
     * the database.
     */
    suspend fun updateProgressLocalChat(localKey: String, percentage: Int) = dao.updateProgressLocalChat(localKey, percentage)

    suspend fun updategGifFileNameByLocalKey(localKey: String, fileName: String) = dao.updategGifFileNameByLocalKey(localKey, fileName)

    /**
     * The same DAO update that sendAttachment applies to the single delivery in its response, here
     * given a whole list.
     */
    suspend fun updateDeliveryMessages(deliveryMessages: List<DeliveryChatMessageResponse>) = dao.updateDeliveryMessages(deliveryMessages)

    /**
     * Sets the given status on one message picked by its id; updateToSeenAllChatMessageStatus
     * below takes only a chat id and so acts on the whole chat.
     */
    suspend fun updateToSeenChatMessageStatus(id: Int, status: String) = dao.updateToSeenChatMessageStatus(id, status)

    suspend fun updateToSeenAllChatMessageStatus(chatId: Int) = dao.updateToSeenAllChatMessageStatus(chatId)

    suspend fun getNotSeenMessagesBySenderId(senderId: Int, chatId: Int) = dao.getNotSeenMessagesBySenderId(senderId, chatId)

    /**
     * Takes the same pair as updateChatEntryRow, a user id and a new id, but acts on messages
     * instead of chat entries; the group variants below take a group chat id instead.
     */
    suspend fun updatePendingChatMessages(userId: Int, newId: Int) = dao.updatePendingChatMessages(userId, newId)

    suspend fun updatePendingChatMessagesGroupChat(groupChatId: String, newId: Int) = dao.updatePendingChatMessagesGroupChat(groupChatId, newId)

    // stored chats
    suspend fun insertChatEntry(mChatEntry: MChatEntry) = dao.insertChatEntry(mChatEntry)

    suspend fun upsertChatEntry(mChatEntry: MChatEntry) = dao.upsertChatEntry(mChatEntry)

    suspend fun updateChatEntryRow(userId: Int, newId: Int) = dao.updateChatEntryRow(userId, newId)

    suspend fun updateGroupChatEntryRow(groupChatId: String, newId: Int) = dao.updateGroupChatEntryRow(groupChatId, newId)

    /** Read as a transaction, so after a chat entry still being written (a new chat's local entry, asked for just after it). */
    suspend fun getSmallestChatEntry() = db.withTransaction { dao.getSmallestChatEntryId() }

    suspend fun getGroupChatIdChatEntry(cId: String) = dao.getGroupChatIdChatEntry(cId)

    suspend fun insertGroupChatId(groupChatIds: GroupChatIDs) = dao.insertGroupChatId(groupChatIds)

    suspend fun getChatId(groupChatId: String) = dao.getGroupChatId(groupChatId)

    // stored members
    fun getMembersInChat(chatId: Int) = dao.getMembersInChat(chatId)

    /**
     * Not a suspend function, like getMembersInChat and getChatMessages: the DAO result is
     * returned without being awaited.
     */
    fun getChatMembersCount(chatId: Int) = dao.getChatMembersCount(chatId)

    suspend fun insertChatMembers(chatMembers: List<MChatMember>, chatId: Int, chatType: Int, mobile: String) =
        dao.insertChatMembersTr(chatMembers, chatId, chatType, mobile)

    /**
     * Unlike insertChatMembers, this passes only the members and the chat id, with no chat type or
     * mobile.
     */
    suspend fun addToMembers(chatMembers: List<MChatMember>, chatId: Int) = dao.memberAddToChatTr(chatMembers, chatId)

    suspend fun insertMChatMember(mChatMember: MChatMember) = dao.insertMChatMember(mChatMember)

    suspend fun updateMChatMember(id: Int) = dao.updateMChatMember(id)

    /** The hub reports a member online; an offline report is stored as it comes (insertMember). */
    suspend fun setOnlineMember(member: MChatMember) = dao.insertChatMember(member.apply { isOnline = true })

    /**
     * Stores the member with isOnline as the caller set it. setOnlineMember above goes through the
     * same DAO call, but first sets isOnline to true on the caller's own object, which apply
     * changes in place.
     */
    suspend fun insertMember(member: MChatMember) = dao.insertChatMember(member)

    suspend fun insertMemberToChat(membersInChat: MembersInChat) = dao.insertMemberInChat(membersInChat)

    /**
     * The rows to delete are picked by chat id only.
     */
    suspend fun deletePendingChatMembers(chatId: Int) = dao.deletePendingMembers(chatId)

    suspend fun getChatUserId(id: Int) = dao.getChatUserId(id)

    suspend fun getMemberOnlineStatus(cId: Int) = dao.getMemberOnlineStatus(cId)

    suspend fun getExistChatId(id: String) = dao.mobileMemberExistanceCheck(id)

    suspend fun getExistenceMemberByMobile(mobile: String) = dao.getExistenceMemberByMobile(mobile)

    /**
     * The only method here that writes through callHistoryDao instead of mChatDao.
     */
    suspend fun insertToCallHistory(callHistory: CallHistory) = db.callHistoryDao.insertCallHistory(callHistory)
}
