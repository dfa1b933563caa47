/*
 * Backs a member search screen. Remote search and chat creation each post Loading and then a
 * Success or Error Resource to their own LiveData. Local reads and writes of search members, chat
 * members, chat entries and call history go straight to the repository. Every public method
 * launches a coroutine in viewModelScope, so work stops when the ViewModel is cleared and results
 * reach observers through postValue rather than return values. Both network calls follow one
 * pattern: check connectivity, treat an IOException as a network error, and map the Retrofit
 * response through a handler that checks the HTTP status and the body's result code.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.response.MemberSearchResponse
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import retrofit2.Response
import java.io.IOException

class MembersSearchViewModel(app: Application, private val repos: MembersSearchRepository) : BaseViewModel(app) {

    /**
     * Posts Loading before each result, so observers see two emissions for every searchMembers
     * call.
     */
    val searchRes = MutableLiveData<Resource<MemberSearchResponse>>()
    val createChat = MutableLiveData<Resource<ChatCreationResponse>>()
    /**
     * Filled from the local store by getFilteredSearchMembers, separately from the remote results
     * in searchRes.
     */
    val searchData = MutableLiveData<List<MembersSearch>>()
    val chatId = MutableLiveData<MChatMember>()
    val minChatId = MutableLiveData<Int>()

    /**
     * Returns the launched Job; a new call does not cancel an earlier one, so overlapping searches
     * can post their results in either order.
     */
    fun searchMembers(searchTxt: String) = viewModelScope.launch {

        searchRes.postValue(Resource.Loading())
        if (!hasInternetConnection()){
            searchRes.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
        }else{
            try {
                val response = repos.searchMembers(searchTxt)
                searchRes.postValue(handleSearchResponse(response))
            } catch (e: IOException) {
                searchRes.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
            }
        }
    }

    /**
     * A non-2xx status and a 2xx body whose result sorts below "1", such as "0", both become
     * SERVER_ERROR with text from getMessage, so observers cannot tell them apart by error type.
     */
    private fun handleSearchResponse(searchResponse: Response<MemberSearchResponse>) : Resource<MemberSearchResponse>
    {
        return if (searchResponse.isSuccessful)
        {
            // result codes compare as strings; anything from "1" up counts as success
            if (searchResponse.body()?.result!! >= "1")
                Resource.Success(searchResponse.body()!!)
            else
                Resource.Error(getMessage(searchResponse), null, ErrorType.SERVER_ERROR)
        } else
            Resource.Error(getMessage(searchResponse), null, ErrorType.SERVER_ERROR)

    }

    /**
     * Follows the same Loading, connectivity check and IOException handling as searchMembers, but
     * posts to createChat.
     */
    fun createChat(fullName: String, appUserId: Int) = viewModelScope.launch {

        createChat.postValue(Resource.Loading())
        if (!hasInternetConnection()){
            createChat.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
        }else{
            try {
                val response = repos.createChat(fullName, appUserId)
                createChat.postValue(handleChatCreationResponse(response))
            } catch (e: IOException) {
                createChat.postValue(Resource.Error(app.getString(R.string.network_error), null, ErrorType.NETWORK_ERROR))
            }
        }
    }

    private fun handleChatCreationResponse(chatResponse: Response<ChatCreationResponse>) : Resource<ChatCreationResponse>
    {
        return if (chatResponse.isSuccessful)
        {
            if (chatResponse.body()?.result!! >= "1")
                Resource.Success(chatResponse.body()!!)
            else
                Resource.Error(getMessage(chatResponse), null, ErrorType.SERVER_ERROR)
        } else
            Resource.Error(getMessage(chatResponse), null, ErrorType.SERVER_ERROR)

    }

    fun insertMemberSearch(members: MembersSearch) = viewModelScope.launch {
        repos.insertMemberSearch(members)
    }

    /**
     * Batch overload; like the single-item form, it posts nothing back, so callers cannot observe
     * completion.
     */
    fun insertMemberSearch(members: List<MembersSearch>) = viewModelScope.launch {
        repos.insertMemberSearch(members)
    }

    /**
     * An empty query posts every stored member rather than none. For example, "ann" with
     * isPhoneNumber false is sent as "%ann%", which matches any name containing ann.
     */
    fun getFilteredSearchMembers(searchTxt: String, isPhoneNumber: Boolean) = viewModelScope.launch {

        if (searchTxt.isEmpty()) {
            searchData.postValue(repos.getAllSearchMembers())
        } else {
            // phone numbers are matched as given, names with a LIKE pattern
            if (isPhoneNumber)
                searchData.postValue(repos.getFilteredSearchMembers(searchTxt))
            else
                searchData.postValue(repos.getFilteredSearchMembers("%$searchTxt%"))
        }
    }

     /**
      * Posts the member that the repository finds for id to chatId; the caller gets the result
      * only by observing it.
      */
     fun getChatId(id: String) = viewModelScope.launch {
        chatId.postValue(repos.getChatId(id))
    }

    fun insertChatEntry(mChatEntry: MChatEntry) = viewModelScope.launch {
        repos.insertChatEntry(mChatEntry)
    }

    fun updateMChatMember(id: Int) = viewModelScope.launch {
        repos.updateMChatMember(id)
    }

    fun insertMChatMember(mChatMember: MChatMember) = viewModelScope.launch {
        repos.insertMChatMember(mChatMember)
    }

    /**
     * The smallest chat entry id reaches callers only through minChatId, after the coroutine
     * finishes.
     */
    fun getMinChatEntryId() = viewModelScope.launch {
        minChatId.postValue(repos.getSmallestChatEntry())
    }

    fun insertCallHistory(callHistory: CallHistory) = viewModelScope.launch {

        repos.insertToCallHistory(callHistory)
    }
}
