/*
 * Gathers the app's data access behind one class: most methods forward to DAOs of the AppDatabase
 * passed in, to the shared Retrofit API, or to the SignalR socket, and a few combine them. setLike
 * updates the stored tile row before sending its request, while setExLike sends the hub call first
 * and then changes the stored row; both keep the count from going below zero. Chat sync methods
 * read pending or deleted chat entries from the chat DAO, build one request list from them and
 * send it in a single call. Exercise data goes to a second database held by MApp, and readPainData
 * parses JSON files from app storage.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.mvvm.data.repository.main

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.painandgain.ExerciseCategory
import org.welvoria.school.model.painandgain.ExerciseInfo
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.local.discusscomment.GroupChatIDs
import org.welvoria.school.mvvm.data.models.local.enums.ApiMethod
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatDeletionResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.data.models.requests.chat.CreatePrivateChatReq
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.data.repository.discuss.ChatListCreationResponse
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.ui.fragment.chat.ChatEntry
import org.welvoria.school.mvvm.ui.fragment.chat.ChatEntryResponse
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData

import retrofit2.Response
import java.io.File

/**
 * Declares no fields of its own; every call reads the db given to BaseRepository or the global
 * RetrofitInstance, MApp and SignalRWebSocket objects.
 */
@Suppress("BlockingMethodInNonBlockingContext")
class MainRepository(db: AppDatabase) : BaseRepository(db) {

    fun getProfileData() = db.profileDao.liveProfileData

    fun getLiveDrawerData() = db.appDao.getLiveDrawersData()

    /**
     * Both strings are sent as text/plain request bodies, and the raw Retrofit Response is
     * returned, so the caller checks the status and body itself.
     */
    suspend fun getDeviceId(appId: String, mobile: String): Response<BaseResponses> {
        val devIdId = RequestBody.create(MediaType.parse("text/plain"), appId)
        val userMobile = RequestBody.create(MediaType.parse("text/plain"), mobile)

        val api = RetrofitInstance.api
        return api.getDeviceId(devIdId, userMobile)

    }

    suspend fun getAllChatsApi(): Response<ChatEntryResponse> {
        return RetrofitInstance.api.getChats()
    }

    suspend fun upsertListChatEntry(chatEntry: List<ChatEntry>) = db.chatDao.upsertListChatEntry(chatEntry)
    fun getTileInfo(serverId: Int) = db.fullTilesDao.getTileInfo(serverId)

    fun getAllUnreadMessageCount() = db.mChatDao.getAllUnreadChatMessage()

    suspend fun insertChatMessages(chatMessages: List<MChatMessage>, appUserId: Int) {
        return db.mChatDao.insertListChatMessages(chatMessages, appUserId)
    }

    // Toggles the like locally, then reports the previous state to the server.
    suspend fun setLike(id: Int, liked: Boolean) {
        // The tile is loaded by server id and changed in memory, then written back, so the stored
        // row is updated before the request below is sent.
        val item = db.fullTilesDao.getTile(id)
        item.setLiked(!liked)
        when {
            liked -> item.setLikeCount(item.getLikeCount() - 1)
            else -> item.setLikeCount(item.getLikeCount() + 1)
        }
        // Example: a tile stored with count 0 and liked true would drop to -1, so the count is set
        // back to 0.
        if (item.getLikeCount() < 0) item.setLikeCount(0)
        db.fullTilesDao.updateTileInfo(item)

        val dataType = RequestBody.create(MediaType.parse("text/plain"), id.toString())

        val dataValue = RequestBody.create(MediaType.parse("text/plain"), liked.toString())
        // The Response of this call is discarded.
        RetrofitInstance.api.setLike(dataType, dataValue)
    }

    suspend fun setExLike(link: String) {
        // The hub call goes out before the local row is read, with the link as its only argument.
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.SET_EX_FILE_LIKE.value, link)

        withContext(Dispatchers.IO)
        {
            // If no row exists for this link, nothing changes locally; the hub call above has
            // already been made.
            db.exFileInfoDao.getExFileInfoByLink(link)?.let {
                var likeCount = it.getLikeCount()!!
                val currentlyLiked = it.isLiked()!!
                // Example: count 3 and not liked gives 4 and liked; count 0 and liked gives -1,
                // which the next line clamps to 0.
                likeCount = if (currentlyLiked) likeCount - 1 else likeCount + 1

                if (likeCount < 0) likeCount = 0

                val isLiked = !it.isLiked()!!

                // Comment and view counts are written back unchanged, so only the like count and
                // flag change; the !! calls throw if the stored row has nulls in these fields.
                db.exFileInfoDao
                    .updateExFileInfoByLink(
                        it.getCommentCount()!!,
                        it.getViewedCount()!!,
                        likeCount,
                        isLiked,
                        link
                    )
            }
        }
    }

    suspend fun sendRequest(
        apiAddress: String,
        method: String,
        mapData: Map<String, String>
    ): Response<JsonObject> {
        // Only a string equal to ApiMethod.POST.value is posted; any other method string falls
        // through to the GET call.
        return if (method == ApiMethod.POST.value) {
            RetrofitInstance.api.sendDynamicPostApi(apiAddress, mapData)
        } else {
            RetrofitInstance.api.sendDynamicGetApi(apiAddress, mapData)
        }
    }

    suspend fun createMobileChat(mobile: String): Response<ChatCreationResponse> {
        val dataType = RequestBody.create(MediaType.parse("text/plain"), mobile)
        return RetrofitInstance.api.createMobileChat(dataType)
    }

    suspend fun insertToApiResult(apiResult: DynamicApiResult) =
        db.templateBuilderDao.insertResult(apiResult)

    suspend fun checkApiResult(apiAddress: String) =
        db.templateBuilderDao.getTemplateResultById(apiAddress)

    suspend fun getGroupChatId(groupChatId: String) =
        db.discussDao.getGroupChatId(groupChatId)

    suspend fun insertGroupChatId(groupChatIds: GroupChatIDs) =
        db.discussDao.insertGroupChatId(groupChatIds)


    suspend fun createGroupChat(eventData: GroupChatEventData) =
        RetrofitInstance.api.createGroupChat(eventData)

    suspend fun createMGroupChat(eventData: GroupChatEventData) =
        RetrofitInstance.api.createMGroupChat(eventData)

    suspend fun getLocalMessages() = db.mChatDao.getLocalMessages()


    /**
     * Not suspending: the whole list goes in one invocation of the hub method SendChatMessage, and
     * nothing is returned.
     */
    fun sendMessage(sendChatMessage: List<SendChatMessage>) {
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod("SendChatMessage", sendChatMessage)
    }

    suspend fun findTileById(serverId: Int) = db.fullTilesDao.getTile(serverId)

    suspend fun getSetting() = db.appDao.getSettings()

    suspend fun updateDeliveryMessages(deliveryChatMessageResponse: List<DeliveryChatMessageResponse>) =
        db.mChatDao.updateDeliveryMessages(deliveryChatMessageResponse)

    suspend fun insertChatEntry(mChatEntry: MChatEntry) =
        db.mChatDao.insertChatEntry(mChatEntry)

    suspend fun getChatUserId(id: Int) = db.mChatDao.getChatUserId(id)

    suspend fun getMemberId(id: String) = db.mChatDao.getMemberById(id)

    suspend fun insertMChatMember(mChatMember: MChatMember) =
        db.mChatDao.insertMChatMemberTr(mChatMember)


    /**
     * Builds one batch request from all pending entries and sends it even when no entry produced a
     * request.
     */
    suspend fun sendPendingChatEntries(): Response<ChatListCreationResponse> {
        val data = mutableListOf<CreatePrivateChatReq>()
        db.mChatDao.getAllPendingChatEntries().forEach {
            // PRIVATE entries send the linked user's id, PRIVATE_MOBILE entries send a mobile
            // string, and entries of other types or without a user record are skipped.
            if (it.chatType == ForumType.PRIVATE.value) {
                val item = db.mChatDao.getChatUserId(it.id)
                if (item != null) {
                    val req = CreatePrivateChatReq()
                    req.appUserId = item.id
                    data.add(req)
                }
            } else if (it.chatType == ForumType.PRIVATE_MOBILE.value) {
                val item = db.mChatDao.getChatUserId(it.id)
                if (item != null) {
                    val req = CreatePrivateChatReq()
                    // The stored id's digits follow a "09" prefix, e.g. id 123456789 becomes
                    // "09123456789".
                    req.mobile = "09".plus(item.id.toString())
                    data.add(req)
                }
            }

        }
        return RetrofitInstance.api.createChatList(data)
    }

    suspend fun sendDeletedChatEntries(): Response<ChatDeletionResponse> {
        val temp = mutableListOf<Int>()
        val ids = mutableListOf<Int>()
        // Entries with positive ids are deleted on the server, the others only locally.
        db.mChatDao.getAllDeletedChatEntries().forEach {
            if (it.id > 0) {
                ids.add(it.id)
            } else {
                temp.add(it.id)
            }
        }
        // Local-only rows are removed before the server call, so they are gone even if
        // deleteChatBox fails. Example: ids 5, -2 and 0 send [5] to the server and delete [-2, 0]
        // locally.
        deletePendingRemovedChats(temp)
        val response = RetrofitInstance.api.deleteChatBox(ids)

        return response

    }

    suspend fun getAllPendingChatEntries() = db.mChatDao.getAllPendingChatEntries()

    suspend fun updateChatEntryRow(userId: Int, newId: Int) = db.mChatDao
        .updateChatEntryRow(userId, newId)

    suspend fun updatePendingChatMessages(userId: Int, newId: Int) =
        db.mChatDao.updatePendingChatMessages(userId, newId)

    suspend fun getMinChatEntryId() = db.mChatDao.getSmallestChatEntryId()

    suspend fun getGroupChatIdChatEntry(cId: String) = db.mChatDao.getGroupChatIdChatEntry(cId)

    suspend fun mobileMemberExistanceCheck(mobile: String) =
        db.mChatDao.mobileMemberExistanceCheck(mobile)

    suspend fun clearSplashAppEvent(eventName: String) =
        db.appEventsDao.clearAppEventTable(eventName)

    suspend fun deletePendingRemovedChats(ids: MutableList<Int>) =
        db.mChatDao.deletePendingRemoveChat(ids)

    /**
     * Sends the given ids straight to the server without touching local rows, unlike
     * sendDeletedChatEntries.
     */
    suspend fun deleteChatEntry(ids: MutableList<Int>): Response<ChatDeletionResponse> {
        return RetrofitInstance.api.deleteChatBox(ids)
    }


    // Pain-and-gain exercise data: a downloaded list is the file "<kind>.json" (GetDataManager).
    suspend fun <T> readPainData(context: Context, kind: Any, type: Class<Array<T>>): List<T>? = withContext(Dispatchers.IO) {
        // Returns null when the file is absent or its content parses to null; reading and parsing
        // run on the IO dispatcher, and malformed JSON raises Gson's exception to the caller.
        File(context.filesDir, "$kind.json").takeIf { it.exists() }?.let { Gson().fromJson(it.readText(), type)?.toList() }
    }

    /**
     * This and the three methods below need MApp.pgDatabase to be set; otherwise the !! throws
     * NullPointerException.
     */
    suspend fun insertExerciseCategories(categories: List<ExerciseCategory>) =
        MApp.pgDatabase!!.exerciseDao.insertExerciseCategories(categories)

    suspend fun getExerciseCats() = MApp.pgDatabase!!.exerciseDao.getExerciseCategories()

    suspend fun insertExercises(exercises: List<ExerciseInfo>) = MApp.pgDatabase!!.exerciseDao.insertExercises(exercises)

    suspend fun getExercisesByCat(categoryId: Int) = MApp.pgDatabase!!.exerciseDao.getExercisesByCat(categoryId)
}
