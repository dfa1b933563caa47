/*
 * Chat-list data access over the app database and the API. Stored chat entries and members come
 * from the chat DAO. Member searches are fetched from the server and kept in a separate search
 * table. Deletion is split between a server call and local removal or marking. Most members just
 * forward to one DAO or API call.
 */
package org.welvoria.school.mvvm.data.repository.chat

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.requests.chat.GetChat
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.mvvm.ui.fragment.masterchat.AllMember
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch

/** The chat list: stored chats and members, and the server's chats, member search and deletion. */
class MChatRepository(db: AppDatabase) : BaseRepository(db) {

    suspend fun getAllChatsEntries() = db.mChatDao.getAllChatsEntries()

    suspend fun getRemoteChats(chatsEntries: List<GetChat>) = RetrofitInstance.api.getRemoteChats(chatsEntries)

    suspend fun insertAllChatsEntries(chatsEntries: List<MChatEntry>) = db.mChatDao.upsertChatEntries(chatsEntries)

    fun getChats() = db.mChatDao.getChatEntries()

    fun getPrivateChats() = db.mChatDao.getPrivateChatEntries()

    fun getGroupChats() = db.mChatDao.getGroupChatEntries()

    suspend fun getAllMembers() = db.mChatDao.getAllMembers()

    fun getAllMembersLive() = db.mChatDao.getAllMembersLive()

    /**
     * The search text is sent as a plain-text request body, not as a query parameter.
     */
    suspend fun searchMembers(searchTxt: String) =
        RetrofitInstance.api.searchMember(searchTxt.toRequestBody("text/plain".toMediaType()))

    suspend fun getAllSearchMembers() = db.memberSearch.getAllSearchMembers()

    suspend fun getFilteredSearchMembers(searchTxt: String) = db.memberSearch.getFilteredSearchMembers(searchTxt)

    /**
     * Two overloads: this one stores a list of search results, and the one below stores a single
     * member with the given time.
     */
    suspend fun insertMemberSearch(members: List<MembersSearch>) = db.memberSearch.insertSearchMembersTr(members)

    suspend fun insertMemberSearch(member: AllMember, time: String) = db.memberSearch.insertSearchMembersTr(member, time)

    suspend fun getMemberIdOfTheChat(cId: Int) = db.mChatDao.getMemberIdOfTheChat(cId)

    /**
     * Removes the chats on the server only; deleteChatEntryById or setChatEntryDeleted change the
     * local copy.
     */
    suspend fun deleteChatEntry(ids: MutableList<Int>) = RetrofitInstance.api.deleteChatBox(ids)

    suspend fun deleteChatEntryById(id: Int) = db.mChatDao.deleteChatEntryById(id)

    suspend fun setChatEntryDeleted(id: Int) = db.mChatDao.setChatEntryDeleted(id)
}
