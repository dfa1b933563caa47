/*
 * Holds the main activity's shared state and actions for chats, the SignalR connection,
 * tile-driven server requests and exercise data. Most actions launch a coroutine in
 * viewModelScope, call MainRepository and report the outcome by posting to a MutableLiveData,
 * often wrapped as Resource Loading, Success or Error. Actions that need the network check
 * hasInternetConnection first and either post a network error or return quietly. Some state lives
 * here between calls: the SignalR queue and last position across reCreateSignalR, the last
 * delivery list used to skip repeats, and one exercise LiveData per category. setExerciseByCat
 * stores a category's exercises before reading them back, so the read sees the new rows.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.replaceJsonValuesInString
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.TaskStatus
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.KeyData
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.painandgain.DataType
import org.welvoria.school.model.painandgain.Exercise
import org.welvoria.school.model.painandgain.ExerciseCategory
import org.welvoria.school.model.painandgain.ExerciseInfo
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.local.eventdata.RequestEventData
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.GroupChatCreationResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.PrivateChatCreationData
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.data.repository.discuss.ChatListData
import org.welvoria.school.mvvm.data.repository.main.MainRepository
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.ui.fragment.chat.ChatEntry
import org.welvoria.school.mvvm.ui.fragment.chat.ChatEntryResponse
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavController
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.Utils
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

/**
 * Activity-scoped view model built on BaseViewModel, which supplies app, baseProfile,
 * hasInternetConnection and getMessage as used below; it gives SignalRWebSocket and tile click
 * handlers a place to read and write shared state.
 */
class MainViewModel(
        app: Application,
        val mainRepository: MainRepository,
        //SavedStateHandle let the data not removed even if the screen rotated or becomes background
        val state: SavedStateHandle

) : BaseViewModel(app,mainRepository) {

    var extraDataChatEntry: MChatEntry? = null
    fun setSignalRConnectionStatus(status: Boolean) {
        // Uses postValue, so it can be called off the main thread, for example from socket
        // callbacks.
        signalRConnectionStatus.postValue(status)
    }

    //signalRServerDevice

    var serverDeviceId: Int = 0
    var signalRConnectionStatus: MutableLiveData<Boolean> = MutableLiveData(false)
    var profileData: MutableLiveData<Profile> = MutableLiveData()
    /**
     * Filled from SignalRWebSocket in reCreateSignalR, so the queued invocations are held here
     * while the socket is rebuilt.
     */
    var invokeQueue: MutableList<KeyData> = ArrayList()
    /**
     * Starts with both LoopState and CurrentModeID at 0 until reCreateSignalR takes the socket's
     * last position.
     */
    var signalRLastPosition:SignalRSetPosition = SignalRSetPosition(LoopState = 0,CurrentModeID = 0)

    var lastRunMusicUrl:String = ""
    var musicObserver: Observer<FullTiles>? = null
    var lastRunMusicId:Int = 0

    var fragNavController: FragNavController? = null
    fun setFragNavController(fragmentManager: FragmentManager, containerId: Int) {
        fragNavController = FragNavController(fragmentManager,containerId)
    }

    var sendRequestStatus:MutableLiveData<Resource<String>> = MutableLiveData()
    val createChat: MutableLiveData<Resource<ChatCreationResponse>> = MutableLiveData()
    val createPrivateChat: MutableLiveData<Resource<PrivateChatCreationData>> = MutableLiveData()
    val createGroupChat: MutableLiveData<Resource<GroupChatCreationResponse>> = MutableLiveData()
    val chatEntries: MutableLiveData<Resource<ChatEntryResponse>> = MutableLiveData()
    var createMobileChatId = "0"
    var createPrivateChatId = "0"
    var createGroupChtId = "0"
    var barColor:MutableLiveData<String> = MutableLiveData()
    var activeFragmentName:MutableLiveData<String> = MutableLiveData("")
    var pageId = "0"
    var onBackPressToggle:MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * The barColor property already generates a JVM getter named getBarColor with no parameters,
     * so this function needs another JVM name or the two signatures would clash.
     */
    @JvmName("getBarColor_2")
    fun getBarColor() = viewModelScope.launch {
        // A null setting posts null rather than leaving the old colour in place.
        barColor.postValue(mainRepository.getSetting()?.barColor)
    }
    fun reCreateSignalR()
    {
        // The queue and last position are read from the current socket before it is destroyed, so
        // they are held by this view model across the rebuild.
        invokeQueue = SignalRWebSocket.getSignalQueueData()
        signalRLastPosition = SignalRWebSocket.getSignalRLastPosition()
        // the connection open now is closed before the new one replaces it, else it stays open
        SignalRWebSocket.instance(app).destroyConnection()
        SignalRWebSocket.destroyInstance()
        // The new instance is given this view model, and it connects with a user token built from
        // the stored mobile number and app key plus serverDeviceId.
        SignalRWebSocket.instance(app,this).connectToHub(
            Utils.instance.getuserToken(app.getMobile(),
                MApp.dataParser.getAppKey()),serverDeviceId)
    }
    fun getAllChats() = viewModelScope.launch {
        // Loading is posted before the connectivity check, so observers see Loading and then
        // either the network error or the server result.
        chatEntries.postValue(Resource.Loading())
        if (!hasInternetConnection()) {
            chatEntries.postValue(Resource
                .Error(app.getString(R.string.network_error), errorType = ErrorType.NETWORK_ERROR))
        } else {
            val responseX =mainRepository.getAllChatsApi()
            chatEntries.postValue(handleChatsResponse(responseX))
        }
    }

    private fun handleChatsResponse(response: Response<ChatEntryResponse>): Resource<ChatEntryResponse> {
        return if (response.isSuccessful) {
            val result = response.body()?.result
            // The result is compared as a string in lexicographic order, so "1" and "2" pass and
            // "0" fails, and "10" also passes; a null body or result throws instead of producing
            // an Error.
            if (result!! >= "1") {
                Resource.Success(response.body()!!)
            } else Resource.Error(getMessage(response),null,ErrorType.SERVER_ERROR)
        } else Resource.Error(getMessage(response),null,ErrorType.SERVER_ERROR)
    }
    fun upsertListChatEntry(chatEntry: List<ChatEntry>) = viewModelScope.launch {
        mainRepository.upsertListChatEntry(chatEntry)
    }

    /**
     * A getter, so each read asks the repository again instead of caching one LiveData.
     */
    val profileData_2: LiveData<Profile>
        get() = mainRepository.getProfileData()



    fun getTileInfo(serverId:Int):LiveData<FullTiles>{
        return mainRepository.getTileInfo(serverId)
    }
    val liveDrawerData:LiveData<List<Drawer>>
        get() = mainRepository.getLiveDrawerData()

    val unreadMessageCount:LiveData<Int>
    get() = mainRepository.getAllUnreadMessageCount()

    fun setLike(id: Int,liked: Boolean) = viewModelScope.launch {
        mainRepository.setLike(id,liked)
    }
    fun sendRequest(requestEventData: RequestEventData)
    = viewModelScope.launch {
        if (!hasInternetConnection()) {
            // Unlike getAllChats, the network error is posted without Loading first and with an
            // empty message.
            sendRequestStatus.postValue(Resource
                .Error("", errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }
        sendRequestStatus.postValue(Resource.Loading())
        // finalApi is a cache key, not the URL that is called: apiAddress "a/b" with data x to "1"
        // and y to "2" gives "a/b_x=1_y=2", taken in the map's iteration order.
        var finalApi = requestEventData.apiAddress
        val chainData = HashMap<String, String>()

        requestEventData.data.forEach {
            // Each value is run through createTemplateApi with the current profile, which must
            // already be loaded because of the !!; a null value is templated as an empty string.
            chainData.put(it.key.toString() , it.value.orEmpty().createTemplateApi(0,"",
                baseProfile.value!!
                ) )
            finalApi += "_${it.key}=${chainData[it.key]}"
        }
        //check if the request was exist before or not
        val preRun = mainRepository.checkApiResult(finalApi)

        // A stored result with the same key means this request was already sent, so a fixed
        // Success message is posted and nothing is sent.
        if ((preRun!=null)&&(preRun.apiAddress == finalApi))
        {

            sendRequestStatus.postValue(Resource.Success("شما قبلا درخواست ارسال کرده اید."))
            return@launch
        }
        // The real call uses the plain apiAddress and the templated values, not the composed key.
        val response = mainRepository.sendRequest(requestEventData.apiAddress,requestEventData.apiMethod,chainData)
        if (response.isSuccessful)
        {
            // Only requests marked single store their response, so only they are blocked from
            // being sent again.
            if (requestEventData.isSingle)
            {
                val x = DynamicApiResult().also {
                    it.apiAddress = finalApi
                    it.result = Gson().toJson(response.body()!!)
                }
                mainRepository.insertToApiResult(x)
            }

            sendRequestStatus.postValue(Resource.Success(requestEventData.msg))
        }else
            sendRequestStatus.postValue(Resource.Error("", errorType = ErrorType.SERVER_ERROR))

    }

    fun sendPendingMessages() = viewModelScope.launch {
        // Every locally stored message is sent again in one batch; each must have a localKey or
        // the !! throws and nothing is sent.
        val data = mainRepository.getLocalMessages()
        val result  = ArrayList<SendChatMessage>()
        data.forEach {
            val x = SendChatMessage()
                x.localKey =it.localKey!!
            x.reply =  it.replyId
            x.type = it.messageType
            // A null content is sent as an empty string.
            x.content = it.content ?: ""
            x.chatId = it.chatId
            result.add(x)
        }
        mainRepository.sendMessage(result)
    }

    fun createMobileChat(createMobileData:String,tile: TileAdapterModel) = viewModelScope.launch {
        createChat.postValue(Resource.Loading())
        if (!hasInternetConnection()) {
            createChat.postValue(Resource
                .Error(app.getString(R.string.network_error), errorType = ErrorType.NETWORK_ERROR))
            return@launch
        }
        try {
            val gson = Gson()
            // Gson returns null for empty input, which is reported as the same error as a failed
            // parse.
            val jsonObject: JsonObject = gson.fromJson(createMobileData, JsonObject::class.java)
                ?: run {
                    createChat.postValue(
                        Resource.Error(
                            app.getString(R.string.loading_data),
                            errorType = ErrorType.NETWORK_ERROR
                        )
                    )
                    return@launch
                }

            // Check if the key exists
            var success = true
            // If the "mobile" key is missing, nothing more is posted and createChat stays at
            // Loading.
            if (jsonObject.has("mobile")) {
                var finalData = jsonObject.get("mobile").asString

                // A number still holding "ref_" placeholders is passed through
                // replaceJsonValuesInString; if a placeholder is left or the result is empty, no
                // chat is created and an error is posted.
                if (finalData.contains("ref_"))
                {
                    finalData = finalData.replaceJsonValuesInString(null, false)
                    if ((finalData.contains("ref_")) || (finalData.isEmpty())) {
                        success = false
                        createChat.postValue(
                            Resource.Error(
                                app.getString(R.string.loading_data),
                                errorType = ErrorType.NETWORK_ERROR
                            )
                        )

                    }
                }
                if (success)
                {
                    val response = mainRepository.createMobileChat(finalData)
                    // The tile is attached to a successful response so the observer knows which
                    // tile started the chat.
                    createChat.postValue(handleChatCreationResponse(response,tile))
                }
            }

        } catch (_: Exception) {
            // parsing and request errors are reported as an error
            createChat.postValue(
                Resource.Error(
                    app.getString(R.string.loading_data),
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
        }
    }
    fun addChatMessage(messages: List<MChatMessage>) {
        viewModelScope.launch {
            // Needs baseProfile and its appUserId to be set, otherwise the !! throws inside the
            // coroutine before anything is stored.
            val userAuthentication = baseProfile.value!!.appUserId!!
            mainRepository.insertChatMessages(messages, userAuthentication)
            // Only messages from someone else count as new, and type 5 is left out; for example,
            // two messages sent by the current user give no vibration.
            val haveNew = messages.any { it.senderId != userAuthentication && it.messageType != 5 }
            if (haveNew) {
                val vibrator = MApp.applicationContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // API 26 and up take a VibrationEffect for the 200 ms pulse; older versions use
                // the long-argument vibrate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            200,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator.vibrate(200)
                }
            }
        }

    }
    /**
     * Same string-ordered result check as handleChatsResponse, with the optional tile copied onto
     * the body before it is wrapped as Success.
     */
    private fun handleChatCreationResponse(response: Response<ChatCreationResponse>, tile: TileAdapterModel?=null): Resource<ChatCreationResponse> {
        return if (response.isSuccessful) {
            val result = response.body()?.result
            if (result!! >= "1") {
                response.body()!!.tileData = tile
                Resource.Success(response.body()!!)
            } else Resource.Error(getMessage(response),null,ErrorType.SERVER_ERROR)
        } else Resource.Error(getMessage(response),null,ErrorType.SERVER_ERROR)
    }

    fun throwDrawerItemSelectToTileClick(serverId: Int) = viewModelScope.launch {
        // An unknown serverId does nothing; a found tile is copied into a minimal TileAdapterModel
        // with four fields and clicked as if the user had tapped it.
        mainRepository.findTileById(serverId)?.let { item->
            val tile = TileAdapterModel().also {
                it.serverId = item.serverId
                it.event = item.event
                it.eventData = item.eventData
                it.title = item.title
            }
            tile.eventClick(this@MainViewModel)
        }
    }


    /**
     * The last delivery list that was processed, kept so an identical repeat can be skipped.
     */
    var lastDeliveryChatMessageResponse: MutableList<DeliveryChatMessageResponse> = ArrayList()
    fun updateDeliveryMessages(deliveryChatMessageResponseList: List<DeliveryChatMessageResponse>) = viewModelScope.launch {
        // An empty list counts as a repeat and is never processed; lists of a different size from
        // the last one are always processed.
        var duplicateRun = deliveryChatMessageResponseList.isEmpty()
        // When the sizes match, the list is a repeat only if every position has the same localKey;
        // for example, last [a, b] and new [c, b] is processed because index 0 differs.
        if (deliveryChatMessageResponseList.size==lastDeliveryChatMessageResponse.size)
        {
            var i = 0
            var allSame = true
            lastDeliveryChatMessageResponse.forEach {
                if (it.localKey != deliveryChatMessageResponseList[i].localKey)
                    allSame = false
                i++
            }
            if (allSame)
                duplicateRun = true
        }

        if (duplicateRun)
        {
            return@launch
        }else
        {
            // The new list replaces the stored one before the database update, so another delivery
            // of the same keys is skipped.
            lastDeliveryChatMessageResponse.clear()
            lastDeliveryChatMessageResponse.addAll(deliveryChatMessageResponseList)
            mainRepository.updateDeliveryMessages( deliveryChatMessageResponseList)
            try {
                // Any exception while creating or starting the sound is printed and ignored; the
                // player releases itself when playback completes.
                MediaPlayer.create(SignalRWebSocket.mContext, R.raw.send_message).apply {
                    setOnCompletionListener { it.release() }
                    start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun insertChatEntry(mChatEntry: MChatEntry) = viewModelScope.launch {
        mainRepository.insertChatEntry(mChatEntry)
    }
    var userChatId:MutableLiveData<MChatMember> = MutableLiveData()

    var memberId:MutableLiveData<MChatMember> = MutableLiveData()

    fun getChatUserId(id:Int) = viewModelScope.launch {
        userChatId.postValue(mainRepository.getChatUserId(id))
    }
    fun getMemberId(id:String) = viewModelScope.launch {
        memberId.postValue(mainRepository.getMemberId(id))
    }
    var pendingChatEntries:MutableLiveData<List<ChatListData>> = MutableLiveData()
    /**
     * Reads the "mobile" value from a tile's event JSON and resolves "ref_" placeholders once;
     * unlike createMobileChat it can return a value that still has placeholders or is empty, and
     * it returns null on a missing key or bad JSON.
     */
    fun getTileEventData(eventData:String):String?{
        var result: String? = null
        try {
            val gson = Gson()
            val jsonObject: JsonObject = gson.fromJson(eventData, JsonObject::class.java)
                ?: return null

            // Check if the key exists
            if (jsonObject.has("mobile")) {
                result = jsonObject.get("mobile").asString

                if (result.contains("ref_")) {
                    result = result.replaceJsonValuesInString(null, false)
                }
            }
        } catch (_: Exception) {
            // parsing errors are ignored
        }
        return result
    }
    fun insertMChatMember(mChatMember: MChatMember) = viewModelScope.launch {
        mainRepository.insertMChatMember(mChatMember)
    }
    /**
     * When offline or on a failed or empty response nothing is posted, so observers only ever see
     * successful data.
     */
    fun sendPendingChatEntries() = viewModelScope.launch {
        if (!hasInternetConnection()) {
            return@launch
        }
        val response = mainRepository.sendPendingChatEntries()
        if (response.isSuccessful && response.body() != null)
        {
            // The response's data list is posted as it stands; a null data list is posted as null.
            pendingChatEntries.postValue(response.body()!!.data)
        }

    }
    var minChatId:MutableLiveData<Int> = MutableLiveData()
    var roomName: String? = null
    var groupChatId:MutableLiveData<MChatEntry> = MutableLiveData()
    fun updateChatEntryRow(userId:Int,newId:Int) = viewModelScope.launch {
        mainRepository.updateChatEntryRow(userId, newId)
    }

    fun updatePendingChatMessages(userId:Int,newId:Int) = viewModelScope.launch {
        mainRepository.updatePendingChatMessages(userId, newId)
    }

    fun getMinChatEntryId() = viewModelScope.launch {
        minChatId.postValue(mainRepository.getMinChatEntryId())
    }



    fun clearSplashAppEvent(appEventName:String) = viewModelScope.launch {
        mainRepository.clearSplashAppEvent(appEventName )
    }
    fun getGroupChatIdChatEntry(cId:String) = viewModelScope.launch {
        groupChatId.postValue(mainRepository.getGroupChatIdChatEntry(cId))

    }
    val mobileChatMember:MutableLiveData<MChatMember> = MutableLiveData()

    fun mobileMemberExistanceCheck(mobile:String) = viewModelScope.launch {
        mobileChatMember.postValue(mainRepository.mobileMemberExistanceCheck(mobile))
    }
    val deletedChats:MutableLiveData<List<Int>> = MutableLiveData()

    /**
     * Follows the same pattern as sendPendingChatEntries, posting the server's list of chat ids to
     * delete only on a successful response with a body.
     */
    fun sendRemovedChatEntries() = viewModelScope.launch {
        if (!hasInternetConnection()) {
            return@launch
        }
        val response = mainRepository.sendDeletedChatEntries()
        if (response.isSuccessful && response.body() != null)
        {
            deletedChats.postValue(response.body()!!.chatsShouldDeleted)
        }
    }

    fun deletePendingRemovedChats(ids:List<Int>) = viewModelScope.launch {
        // Copied to a mutable list because the repository takes one.
        mainRepository.deletePendingRemovedChats(ids.toMutableList())
    }

    // BMR exercise adding: the exercise categories and each category's exercises (one LiveData per
    // category for its page), from the downloaded exercise data through the pain-and-gain database.
    private val exercisesByCat = HashMap<Int, MutableLiveData<List<ExerciseInfo>>>()
    /**
     * getOrPut makes the LiveData on first use and returns the same object afterwards, so
     * observers of a category stay attached across reloads.
     */
    fun exercisesOf(catId: Int) = exercisesByCat.getOrPut(catId) { MutableLiveData() }

    suspend fun getExerciseCats(context: Context) = mainRepository.getExerciseCats()

    /**
     * Waits while the exercise data downloads, then stores the downloaded exercise categories.
     * False when the download did not finish or there are no categories.
     */
    suspend fun setExerciseCategory(): Boolean {
        // Polls every 500 ms while the exercise download is marked RUNNING; a missing status is
        // not RUNNING, so the loop ends at once.
        while (AppSchema.instance.getZipDataStatus[Exercise().toString()] == TaskStatus.RUNNING.name) delay(500)
        // Any status other than FINISHED, including a missing one, gives false without reading
        // data.
        if (AppSchema.instance.getZipDataStatus[Exercise().toString()] != TaskStatus.FINISHED.name) return false
        // If the category data cannot be read, the method returns false and nothing is inserted.
        val categories = mainRepository.readPainData(app, DataType.EXERCISE_CATEGORY, Array<ExerciseCategory>::class.java)
            ?: return false
        mainRepository.insertExerciseCategories(categories)
        return true
    }

    fun getExerciseByCat(catId: Int, context: Context, fragmentManager: FragmentManager, date: String) = viewModelScope.launch {
        // Sets the value directly, which is allowed because viewModelScope runs on the main
        // dispatcher.
        exercisesOf(catId).value = mainRepository.getExercisesByCat(catId)
    }

    /** Stores the category's exercises from the downloaded exercise data, then shows them. */
    fun setExerciseByCat(catId: Int, context: Context, fragmentManager: FragmentManager, date: String) = viewModelScope.launch {
        // All exercises are read and filtered to this category before insertion; a null read
        // inserts an empty list.
        mainRepository.insertExercises(mainRepository.readPainData(context, Exercise(), Array<ExerciseInfo>::class.java)
            .orEmpty().filter { it.categoryId == catId })
        // The read starts only after insertExercises has finished, so the LiveData receives the
        // rows just stored.
        getExerciseByCat(catId, context, fragmentManager, date)
    }
}
