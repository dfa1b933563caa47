/*
 * Joins the remote member search API with the local Room tables for the search cache, chat
 * members, chat entries and call history, so callers reach both through one object. Network calls
 * wrap their text in text/plain RequestBody parts and return the raw Retrofit Response. Each
 * database method passes straight to a DAO on db. The file-level suppression lets the
 * MediaType-first RequestBody.create calls compile.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.response.MemberSearchResponse

import retrofit2.Response

class MembersSearchRepository (
    val db: AppDatabase,
) {


    /**
     * Sends the search text as a text/plain part. The results are not cached here; callers store
     * them through insertMemberSearch.
     */
    suspend fun searchMembers(searchTxt:String): Response<MemberSearchResponse> {
        val textyam: RequestBody =
            RequestBody.create(MediaType.parse("text/plain"), searchTxt.toString())

        return RetrofitInstance.api.searchMember(textyam)
    }
    /**
     * The members list sent to the server holds only userId, so the chat is created with that
     * single member id and the title.
     */
    suspend fun createChat(title: String, userId:Int): Response<ChatCreationResponse> {
        val titleBody= RequestBody.create(MediaType.parse("text/plain"), title)
        val isGroupBody= RequestBody.create(MediaType.parse("text/plain"), userId.toString())
        val membersId = ArrayList<Int>()
        membersId.add(userId)

        return RetrofitInstance.api.createChat( titleBody,membersId)
    }

    /**
     * A list goes through the transactional insert that keeps each stored lastInteractTime,
     * whereas the single-row overload below replaces the row as given.
     */
    suspend fun insertMemberSearch(members: List<MembersSearch>) {
        return db.memberSearch.insertSearchMembersTr(members)
    }

    suspend fun insertMemberSearch(members:MembersSearch) {
        return db.memberSearch.insertSearchMembers(members)
    }
    suspend fun getFilteredSearchMembers(searchTxt: String): List<MembersSearch> {
        return db.memberSearch.getFilteredSearchMembers(searchTxt)
    }
    suspend fun getAllSearchMembers(): List<MembersSearch> {
        return db.memberSearch.getAllSearchMembers()
    }

    suspend fun getChatId(id:String): MChatMember? {
        return db.mChatDao.getMemberById(id)
    }


    suspend fun insertChatEntry(mChatEntry: MChatEntry) {
        return db.mChatDao.insertChatEntry(mChatEntry)
    }
    suspend fun updateMChatMember(id:Int) {
        return db.mChatDao.updateMChatMember(id)
    }

    suspend fun insertMChatMember(mChatMember: MChatMember) {
        return db.mChatDao.insertMChatMemberTr(mChatMember)
    }


    suspend fun getSmallestChatEntry(): Int?  {
        return db.mChatDao.getSmallestChatEntryId()
    }

    suspend fun insertToCallHistory(callHistory: CallHistory)  {
        return db.callHistoryDao.insertCallHistory(callHistory)
    }
}
