/*
 * Fetches, searches and deletes chats and members through the repository, and exposes the results
 * as LiveData fields for the UI to observe. Network actions first check connectivity and then post
 * a Resource: an Error on failure, Success on a good reply, and for search and delete a Loading
 * state before either. Database-only actions are launched in viewModelScope and post plain values
 * or nothing. Chat lists for display come straight from the repository's LiveData getters.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatDeletionResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatsResponse
import org.welvoria.school.mvvm.data.repository.chat.MChatRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.response.MemberSearchResponse
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import retrofit2.Response
import java.io.IOException

class MChatEntityViewModel(app: Application, private val repo: MChatRepository): BaseViewModel(app, repo) {

    /**
     * Holds the outcome of getRemoteChats, which posts no Loading state before its result.
     */
    var chatsResponse: MutableLiveData<Resource<ChatsResponse>> = MutableLiveData()

    val searchRes = MutableLiveData<Resource<MemberSearchResponse>>()
    val searchData = MutableLiveData<List<MembersSearch>>()


    val allMembers = MutableLiveData<List<MChatMember>>()
    val memberInChatId = MutableLiveData<MChatMember>()


    val chatsToDelete = MutableLiveData<Resource<ChatDeletionResponse>>()


    fun getRemoteChats() = viewModelScope.launch {

        if(!hasInternetConnection()){
            // Unlike search and delete, this network error carries an empty message rather than
            // the network_error string.
            chatsResponse.postValue(Resource.Error("", null, errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }

        // Locally stored entries are read first and sent with the remote request, so the request
        // depends on what the database already holds.
        val chatsEntries = repo.getAllChatsEntries()

        val response = repo.getRemoteChats(chatsEntries)
        chatsResponse.postValue(handleChatsResponse(response))


    }

    fun insertChatsEntries(chatsEntries: List<MChatEntry>) = viewModelScope.launch {
        repo.insertAllChatsEntries(chatsEntries)
    }

    /**
     * The getter calls repo.getChats() on every access instead of keeping one result.
     */
    val chats: LiveData<List<MChatEntry>> get() = repo.getChats()

    fun getPrivateChats() = repo.getPrivateChats()

    val groupChats get() = repo.getGroupChats()

    /**
     * Any successful HTTP status becomes Success with the body, without checking a result field;
     * any other status becomes a SERVER_ERROR with an empty message.
     */
    private fun handleChatsResponse(response: Response<ChatsResponse>) : Resource<ChatsResponse> {

        if(response.isSuccessful){

            return Resource.Success(response.body()!!)

        }

        return Resource.Error("", null, errorType = ErrorType.SERVER_ERROR)
    }

    fun getAllMemberLive() = repo.getAllMembersLive()

    fun getAllMember() = viewModelScope.launch {
        allMembers.postValue(repo.getAllMembers())
    }

    fun searchMembers(searchTxt: String) = viewModelScope.launch {
        searchRes.postValue(Resource.Loading())

        if(!hasInternetConnection()){
            searchRes.postValue(Resource.Error(app.getString(R.string.network_error), null, errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }

        // Only an IOException thrown during the request is turned into a network error.
        try {
            val response = repo.searchMembers(searchTxt)
            searchRes.postValue(handleSearchResponse(response))
        } catch (e: IOException) {
            searchRes.postValue(Resource.Error(app.getString(R.string.network_error), null, errorType = ErrorType.NETWORK_ERROR))
        }
    }

    private fun handleSearchResponse(response: Response<MemberSearchResponse>) : Resource<MemberSearchResponse>{
        if(response.isSuccessful){

            // result is compared as a string, so the order is lexicographic: "1" and "2" pass, "0"
            // fails, and "10" also passes because it sorts after "1".
            if(response.body()?.result!! >= "1"){
                return Resource.Success(response.body()!!)
            }

            return Resource.Error(getMessage(response), null, errorType = ErrorType.SERVER_ERROR)
        }

        return Resource.Error(getMessage(response), null, errorType = ErrorType.SERVER_ERROR)
    }

    /**
     * Empty text loads every stored search member. A phone number is passed exactly as typed.
     * Other text is wrapped in wildcards, so "ann" becomes "%ann%".
     */
    fun getFilteredSearchMembers(searchTxt: String, isPhoneNumber: Boolean) = viewModelScope.launch {
        if(searchTxt.isNullOrEmpty()){
            searchData.postValue(repo.getAllSearchMembers())
        } else if(isPhoneNumber){
            searchData.postValue(repo.getFilteredSearchMembers(searchTxt))
        } else {
            // wrap in SQL LIKE wildcards for a partial match
            val keyword = "%$searchTxt%"

            searchData.postValue(repo.getFilteredSearchMembers(keyword))
        }

    }


    fun insertMemberSearch(members: List<MembersSearch>) = viewModelScope.launch {
        repo.insertMemberSearch(members)
    }

    /**
     * Overload that forwards a single AllMember together with a time string to the repository.
     */
    fun insertMemberSearch(members: AllMember, time: String) = viewModelScope.launch {
        repo.insertMemberSearch(members, time)
    }

    /**
     * Posts the member that the repository returns for chat id cId.
     */
    fun getMemberIdOfTheChat(cId: Int) = viewModelScope.launch {
        memberInChatId.postValue(repo.getMemberIdOfTheChat(cId))
    }


    /**
     * Asks the server to delete the given chat ids. Local removal is done separately through
     * deleteChatEntryById or setChatEntryDeleted.
     */
    fun deleteChatEntry(ids: List<Int>) = viewModelScope.launch {
        chatsToDelete.postValue(Resource.Loading())

        if(!hasInternetConnection()){
            chatsToDelete.postValue(Resource.Error(app.getString(R.string.network_error), null, errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }
        val response = repo.deleteChatEntry(ids.toMutableList())
        chatsToDelete.postValue(handleChatDeleteResponse(response))
    }

    /**
     * Uses the same rules as handleSearchResponse: success needs both a successful status and a
     * result that sorts at or after "1".
     */
    private fun handleChatDeleteResponse(response: Response<ChatDeletionResponse>) : Resource<ChatDeletionResponse> {
        if(response.isSuccessful){

            if(response.body()?.result!! >= "1"){
                return Resource.Success(response.body()!!)
            }

            return Resource.Error(getMessage(response), null, errorType = ErrorType.SERVER_ERROR)
        }

        return Resource.Error(getMessage(response), null, errorType = ErrorType.SERVER_ERROR)
    }


    /**
     * Runs against the repository only, with no connectivity check and no result posted.
     */
    fun deleteChatEntryById(id: Int) = viewModelScope.launch {
        repo.deleteChatEntryById(id)
    }


    /**
     * Like deleteChatEntryById, this calls the repository only and posts nothing back.
     */
    fun setChatEntryDeleted(id: Int) = viewModelScope.launch {
        repo.setChatEntryDeleted(id)
    }

}
