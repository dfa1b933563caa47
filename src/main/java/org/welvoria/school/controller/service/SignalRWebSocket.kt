/*
 * Keeps one SignalR hub connection for the app. It builds the hub URL from query parameters, sends
 * hub invocations, and routes server pushes to the database, the main view model and EventBus
 * subscribers. Shared state sits in the companion object: the connection, the singleton, the view
 * model with its pending-invocation queue and last position, and a retry flag. Calls made while
 * offline are queued and replayed when onConnected fires, and the stored position is sent after
 * them. Disconnects and errors set the flag and enqueue tagged WorkManager work whose worker calls
 * reconnect, and a successful connect cancels that work.
 */
package org.welvoria.school.controller.service

import android.content.Context
import android.util.Log

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getTileById
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.utils.insertTilesDataToDB
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.KeyData
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventBus.SignalREvent
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.model.signalr.SignalTileInfoData
import org.welvoria.school.mvvm.data.models.constants.VIDEO_FROM_SIGNALR
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.db.chat.MembersInChat
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers
import org.welvoria.school.mvvm.data.models.local.discusscomment.SystemMessage
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.models.local.survey.Survey
import org.welvoria.school.mvvm.data.models.local.wallet.WalletHistory
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse
import org.welvoria.school.mvvm.other.enums.CallStatus
import org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava.HubConnection
import org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava.HubConnectionListener
import org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava.HubEventListener
import org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava.HubMessage
import org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava.WebSocketHubConnectionP2
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.chat.ChatRepository
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageRepository
import org.welvoria.school.mvvm.ui.fragment.survey.SurveyRepository
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.greenrobot.eventbus.EventBus

/**
 * Implements both listener interfaces, so one object gets the connection lifecycle callbacks and
 * the hub messages. All state lives in the companion, so every instance shares it; instance hands
 * out the single stored object.
 */
class SignalRWebSocket : HubConnectionListener, HubEventListener {
    companion object {
        /**
         * Both hub addresses are built from ApiService.baseUrl. connectToHub copies them into url
         * and serverToAppUrl before appending parameters, so each connect starts from the bare
         * address.
         */
        private val hubUrl = ApiService.baseUrl + "AppuserHub"
        private val serverToAppHub = ApiService.baseUrl + "ServerToAppHub"
        /**
         * Set only by instance when a view model is passed. Most callbacks reach it through ?. and
         * silently skip the work when it is null; the CHAT_ADD_MESSAGE case uses !! and throws
         * into handleMessage's catch instead.
         */
        private var mainViewModel: MainViewModel? = null
        /**
         * The position last given to SET_POSITION. onConnected sends it again after each connect,
         * and a DISCUSS value also triggers reconnectDiscussSignal. It stays (0, 0) until
         * setSignalPosition, or instance with a view model, replaces it.
         */
        private var signalRLastPosition = SignalRSetPosition(0, 0)
        private var webSocket: SignalRWebSocket? = null
        /**
         * Set to true by a disconnect or error and to false by a connect or destroyConnection.
         * runReconnectionWorker schedules nothing while it is false, and reconnect reads it as its
         * default argument.
         */
        private var retryConnection = false
        private var url: String = ""
        private var serverToAppUrl: String = ""
        /**
         * Holds pending invocations as KeyData(method, data) in call order. invokeMethod appends
         * fresh calls that fail and removes replayed calls that succeed, using their index.
         */
        private var invokeQueue: MutableList<KeyData> = mutableListOf()
        private var appToServerHubConnection: HubConnection? = null
        private const val headerAuth = ""
        private var initialReconnectTimeValue: Long = 2
        private var increaseTimeStep: Long = 0
        /**
         * Initial delay, in seconds, for each reconnection work request, so a retry starts no
         * sooner than five seconds after it is scheduled.
         */
        private var reconnectPeriodTime: Long = 5
        private var allowReConnect: Boolean = false

        fun setAppToServerHubConnection(connection: HubConnection?) {
            appToServerHubConnection = connection
        }

        fun getAppToServerHubConnection() = appToServerHubConnection

        /**
         * Returns the single SignalRWebSocket and creates it on the first call. Each call
         * overwrites mContext. A non-null view model replaces the stored view model, queue and
         * position, so a caller with no view model, such as the worker, keeps what an earlier call
         * set.
         */
        fun instance(context: Context, viewModel: MainViewModel? = null): SignalRWebSocket {
            mContext = context
            if (viewModel != null) {
                mainViewModel = viewModel
                invokeQueue = mainViewModel!!.invokeQueue
                signalRLastPosition = mainViewModel!!.signalRLastPosition
            }
            return webSocket ?: SignalRWebSocket().also {
                webSocket = it
            }
        }

        /**
         * Clears only the singleton reference. The stored connection and its listener registration
         * stay as they are; destroyConnection is the method that disconnects.
         */
        fun destroyInstance() {
            webSocket = null
        }

        fun getSignalQueueData(): MutableList<KeyData> {
            return invokeQueue
        }

        fun getSignalRLastPosition(): SignalRSetPosition {
            return signalRLastPosition
        }

        /**
         * Assigned on every instance call. Reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context
    }

    /**
     * Stores the position before sending it. If the hub is down, both the queued call and the
     * later resend in onConnected then carry this value. The view model is then asked to push its
     * pending messages and its added and removed chat entries.
     */
    fun setSignalPosition(signalRSetPosition: SignalRSetPosition) {
        signalRLastPosition = signalRSetPosition
        invokeMethod(SignalMethods.SET_POSITION.value, signalRLastPosition)
        mainViewModel?.sendPendingMessages()
        mainViewModel?.sendPendingChatEntries()
        mainViewModel?.sendRemovedChatEntries()
    }

    /**
     * Appends params in iteration order, the first pair after ? and the rest after &, and always
     * adds dId last. For example, a=1, b=2 and deviceId 7 give hubUrl?a=1&b=2&dId=7, with values
     * appended as given. Each call stores a new connection and registers this object as its
     * listener before connect. An exception from connect is only logged.
     */
    fun connectToHub(params: Map<String, String>, deviceId: Int = 0) {
        url = hubUrl
        serverToAppUrl = serverToAppHub
        var i = 0
        for ((key, value) in params) {
            url = if (i == 0) "$url?$key=$value" else "$url&$key=$value"
            i++
        }
        url += "&dId=$deviceId"
        appToServerHubConnection = WebSocketHubConnectionP2(url, headerAuth)
        appToServerHubConnection?.addListener(this)
        try {
            appToServerHubConnection?.connect()
        } catch (e: Exception) {
            Log.d("connect error", e.message.toString())
        }
    }

    private fun checkHubConnection(hub: HubConnection?): Boolean {
        return try {
            if (hub!!.isConnected) {
                WorkManager.getInstance().cancelAllWorkByTag("SignalReconnect")
                retryConnection = false
                mainViewModel?.setSignalRConnectionStatus(true)
                true
            } else {
                if (isNetworkAvailable(MApp.applicationContext())) {
                    hub.connect()
                } else {
                    mainViewModel?.setSignalRConnectionStatus(false)
                    connectionProblem()
                }
                false
            }
        } catch (e: Exception) {
            mainViewModel?.setSignalRConnectionStatus(false)
            hub?.connect()
            false
        }
    }


    /**
     * Does nothing unless retry is true and the current activity is MainActivity; in that case the
     * view model rebuilds the connection. With no argument it reads retryConnection at call time,
     * so a worker that runs after onConnected has cleared the flag does nothing.
     */
    fun reconnect(retry: Boolean = retryConnection) {
        if (retry && MApp.applicationContext().currentActivity is MainActivity) {
            mainViewModel?.reCreateSignalR()
        }
    }

    /**
     * Removes the listener before disconnecting, so this object gets no onDisconnected for its own
     * disconnect and schedules no retry. It also clears retryConnection, so a worker already
     * queued finds reconnect inert.
     */
    fun destroyConnection() {
        retryConnection = false
        allowReConnect = false
        appToServerHubConnection?.removeListener(this)
        appToServerHubConnection?.disconnect()
    }

    /**
     * Shared failure path for invokeMethod and onError. It sets the retry flag first because
     * runReconnectionWorker checks it, then reports the hub as offline.
     */
    private fun connectionProblem() {
        retryConnection = true
        runReconnectionWorker()
        mainViewModel?.setSignalRConnectionStatus(false)
    }

    /**
     * Sends a plain string only while connected and queues nothing, so acknowledgements from
     * handleMessage are dropped while offline. A null connection throws here, and handleMessage's
     * catch then skips the rest of that case.
     */
    private fun sendMessage(method: String, msg: String) {
        if (appToServerHubConnection!!.isConnected)
            appToServerHubConnection?.invoke(method, msg)
    }

    /**
     * index is null for a fresh call and is the queue position for a replay from reInvoke. On
     * success a replayed entry is removed at that index. On failure a fresh call is appended and a
     * replayed one stays in place, so no call is queued twice. A null connection makes
     * isConnected!! throw, which takes the catch path and queues the call like an offline one.
     * Every failure runs connectionProblem.
     */
    fun invokeMethod(method: String, data: Any?, index: Int? = null) {
        try {
            if (appToServerHubConnection?.isConnected!!) {
                appToServerHubConnection?.invoke(method, data)
                if (index != null)
                    invokeQueue.removeAt(index)
            } else {
                if (index == null)
                    invokeQueue.add(KeyData(method, data))
                connectionProblem()
            }
        } catch (e: Exception) {
            if (index == null)
                invokeQueue.add(KeyData(method, data))
            connectionProblem()
        }
    }

    /**
     * indexOf is taken on the live queue at each step, so positions stay correct as entries leave.
     * With [A, B], A is sent from index 0 and removed, and B is then found at index 0. If the hub
     * drops mid-replay, the remaining entries stay queued, and each one that fails schedules
     * another reconnection request.
     */
    private fun reInvoke() {
        if (invokeQueue.isNotEmpty()) {
            // iterate over a snapshot, sent entries are removed from the queue
            invokeQueue.toList().forEach {
                invokeMethod(it.key, it.data, invokeQueue.indexOf(it))
            }
        }
    }

    /**
     * The order matters. The retry flag is cleared and tagged reconnection work is cancelled
     * first, so a queued worker does not rebuild a live connection. The queue is flushed next, and
     * only then is the stored position sent again. When that position is DISCUSS, subscribers get
     * reconnectDiscussSignal before it goes out.
     */
    override fun onConnected() {
        retryConnection = false
        appToServerHubConnection?.addListener(this)
        WorkManager.getInstance().cancelAllWorkByTag("SignalReconnect")
        mainViewModel?.setSignalRConnectionStatus(true)
        reInvoke()
        if (appToServerHubConnection!!.isConnected) {
            if(signalRLastPosition.position==SignalRPositions.DISCUSS.value)
                EventBus.getDefault().post(GenericEvent("reconnectDiscussSignal"))
            invokeMethod(SignalMethods.SET_POSITION.value, signalRLastPosition)
        }
    }

    /**
     * Every hub push goes through handleMessage, which catches and logs its own exceptions.
     */
    override fun onMessage(message: HubMessage?) {
        handleMessage(message)
    }

    /**
     * Detaches this object, then schedules the retry, which only runs because retryConnection is
     * set just before it.
     */
    override fun onDisconnected() {
        retryConnection = true
        mainViewModel?.setSignalRConnectionStatus(false)
        appToServerHubConnection?.removeListener(this)
        runReconnectionWorker()
    }

    /**
     * Handled exactly like a dropped connection: the flag is set, work is queued and the status
     * goes offline. The exception itself is not read.
     */
    override fun onError(exception: Exception) {

        connectionProblem()
    }

    /**
     * Only logs; nothing is dispatched from this callback.
     */
    override fun onEventMessage(message: HubMessage?) {
        Log.d("onEventMessage", message.toString())
    }


    ////////////   WorkManager  //////////

    private fun runReconnectionWorker() {
        // Returns without scheduling unless retryConnection is set. The request waits
        // reconnectPeriodTime seconds plus any network connection, and carries the SignalReconnect
        // tag that onConnected cancels. Several failures before a connect can each enqueue a
        // separate request.
        if (retryConnection) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val myWork = OneTimeWorkRequest.Builder(ReconnectSignalWorker::class.java)
                .setInitialDelay(reconnectPeriodTime, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    10000,
                    TimeUnit.MILLISECONDS
                )
                .addTag("SignalReconnect")
                .build()

            WorkManager.getInstance().enqueue(myWork)
        }
    }

    private fun runGetDeviceIdWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val myWork = OneTimeWorkRequest.Builder(ReconnectSignalWorker::class.java)
            .setInitialDelay(reconnectPeriodTime, TimeUnit.SECONDS)
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                10000,
                TimeUnit.MILLISECONDS
            )
            .addTag("SignalReconnect")
            .build()

        WorkManager.getInstance().enqueue(myWork)
    }

    /**
     * Dispatches on the hub method name and ignores unmatched targets. Many cases first
     * acknowledge with sendMessage, using either a fixed string or the method name. They then
     * parse arguments[0] with Gson and write to the database, call the view model, or post to
     * EventBus; some cases send no acknowledgement. Any exception, from a null message, a missing
     * argument, bad JSON or a null field, is logged and ends handling of that message only.
     */
    private fun handleMessage(message: HubMessage?) {
        try {
            when (message!!.target) {
                SignalMethods.SYNC.value -> {
                    // The acknowledgement goes out before loadAppData, so it is sent even if the
                    // reload throws.
                    sendMessage(message.target, "0")
                    loadAppData()
                }
                SignalMethods.TILES_DATA.value -> {
                    sendMessage(message.target, "1")
                    // The payload must be a JSON array of FullTiles, and the parsed list is
                    // written with insertTilesDataToDB.
                    val tiles =
                        Gson().fromJson(getSignalDataArray(message), Array<FullTiles>::class.java)
                    tiles.toList().insertTilesDataToDB()
                }
                SignalMethods.TILE_CLICK.value -> {
                    sendMessage(message.target, "2")
                    run {
                        val jsObj = getSignalData(message)
                        // The id comes from the msg field. toString keeps the JSON quotes of a
                        // string value, and those are stripped before toInt, so "42" and a bare 42
                        // both give 42. Non-numeric text throws into the outer catch.
                        val tile = getTileById(
                            jsObj["msg"].toString().replace("\"", "").toInt()
                        )
                        // The stored tile is copied field by field into the adapter model that
                        // eventClick takes, and eventClick runs only when a view model is set.
                        val tileAdapter = TileAdapterModel()
                        tileAdapter.serverId = tile.serverId
                        tileAdapter.parentId = tile.parentId
                        tileAdapter.order = tile.order
                        tileAdapter.title = tile.title
                        tileAdapter.description = tile.description
                        tileAdapter.coverUrl = tile.coverUrl
                        tileAdapter.coverJson = tile.coverJson
                        // Converted through Double and truncated, so 33.7 becomes 33.
                        tileAdapter.percentWidth = tile.percentWidth.toDouble().toInt()
                        tileAdapter.backgroundImage = tile.backgroundImage
                        tileAdapter.beforeVideo = tile.beforeVideo
                        tileAdapter.barColor = tile.barColor
                        tileAdapter.toolbarFontColor = tile.barFontColor
                        tileAdapter.price = tile.price
                        tileAdapter.priceActive = tile.priceActive
                        tileAdapter.event = tile.event
                        tileAdapter.preReqId = tile.preReqId
                        tileAdapter.liked = tile.liked
                        tileAdapter.comments = tile.comments
                        tileAdapter.likeCount = tile.likeCount
                        tileAdapter.share = tile.share
                        tileAdapter.cmCount = tile.cmCount
                        tileAdapter.viewCount = tile.viewCount
                        tileAdapter.eventData = tile.eventData
                        // Overwrites the copied preReqId, so eventClick always receives 0 here
                        // whatever the stored tile holds.
                        tileAdapter.preReqId = 0
                        mainViewModel?.let { eventClick(tileAdapter, it) }
                    }
                }
                SignalMethods.SHOW_MESSAGE.value -> {
                    sendMessage(message.target, "3")
                    val jsObj = getSignalData(message)
                    // Every double quote is removed, including any inside the text: a JSON "Hello"
                    // becomes Hello.
                    val msg = jsObj["msg"].toString().replace("\"", "")
                    EventBus.getDefault()
                        .post(PushEvent("showMessage", msg))
                }
                SignalMethods.SHOW_VIDEO.value -> {
                    sendMessage(message.target, "4")
                    // The same id is put into both eventData and share of a bare model posted
                    // under VIDEO_FROM_SIGNALR.
                    val vId = getSignalData(message)["msg"].toString().replace("\"", "")
                    val video = TileAdapterModel()
                    video.eventData = vId
                    video.share = vId
                    EventBus.getDefault().post(Event(VIDEO_FROM_SIGNALR, video))
                }
                SignalMethods.CLOSE_APP.value -> {
                    sendMessage(message.target, "5")
                    EventBus.getDefault().post(LoadAppEvent("closeApp"))
                }
                SignalMethods.DISCUSS_ADD_MESSAGE.value -> {
                    sendMessage(message.target, "6")
                    val newDiscussMessage = Gson().fromJson(
                        getSignalData(message),
                        DiscussComments::class.java
                    )
                    EventBus.getDefault().post(GenericEvent("discussNewMessage", newDiscussMessage))
                }

                SignalMethods.GET_MESSAGE.value -> {
                    sendMessage(message.target, "7")
                    val discussMessage = Gson().fromJson(
                        getSignalData(message),
                        DiscussCommentResponse::class.java
                    )
                    EventBus.getDefault().post(GenericEvent("discussGetMessage", discussMessage))
                }
                SignalMethods.DELIVERY_CHAT_MESSAGE.value -> {
                    // No acknowledgement is sent. The parsed delivery records go to the view
                    // model, and nothing happens when no view model is set.
                    val chatMessageList = Gson().fromJson(
                        getSignalDataArray(message),
                        Array<DeliveryChatMessageResponse>::class.java
                    )
                    val chatMessageArray = chatMessageList.toList()
                    mainViewModel?.updateDeliveryMessages(chatMessageArray)
                }
                SignalMethods.DISCUSS_ADD_MESSAGE_ARRAY.value -> {
                    sendMessage(message.target, "8")
                    // Elements are parsed one by one. One bad element throws, and then no event is
                    // posted for the whole batch.
                    val newDiscussMessageArray = getSignalDataArray(message)
                    val res = mutableListOf<DiscussComments>()
                    newDiscussMessageArray.forEach {
                        res.add(
                            Gson().fromJson(
                                it,
                                DiscussComments::class.java
                            )
                        )
                    }
                    EventBus.getDefault()
                        .post(GenericEvent("discussNewMessageArray", res))
                }
                // This case and the forum member cases that follow post the parsed object or list
                // under a fixed event name and send no acknowledgement.
                SignalMethods.GET_SYSTEM_MESSAGE.value -> {
                    val systemMessage = Gson().fromJson(
                        getSignalData(message),
                        SystemMessage::class.java
                    )
                    EventBus.getDefault().post(GenericEvent("systemMessage", systemMessage))
                }
                SignalMethods.MEMBER_ENTER_FORUM.value -> {
                    val user = Gson().fromJson(
                        getSignalData(message),
                        OnlineMembers::class.java
                    )
                    EventBus.getDefault().post(GenericEvent("memberEnterForum", user))
                }
                SignalMethods.MEMBER_LEFT_FORUM.value -> {
                    val user = Gson().fromJson(
                        getSignalData(message),
                        OnlineMembers::class.java
                    )
                    EventBus.getDefault().post(GenericEvent("memberLeftForum", user))
                }
                SignalMethods.GET_ONLINE_MEMBERS.value -> {
                    val chatMessageArray = getSignalDataArray(message)
                    val res = mutableListOf<OnlineMembers>()
                    chatMessageArray.forEach {
                        res.add(
                            Gson().fromJson(
                                it,
                                OnlineMembers::class.java
                            )
                        )
                    }
                    EventBus.getDefault().post(GenericEvent("getCurrentOnlineMembers", res))
                }
                SignalMethods.SUBSCRIBE_TILE_INFO.value -> {
                    // Acknowledged with the method name itself. Each entry updates one tile row,
                    // and all five values are forced with !!, so an entry with a null field
                    // throws. Rows already updated stay written and the entries after it are
                    // skipped.
                    sendMessage(message.target, SignalMethods.SUBSCRIBE_TILE_INFO.value)
                    val tilesSocialData = Gson().fromJson(
                        getSignalDataArray(message).asJsonArray,
                        Array<SignalTileInfoData>::class.java
                    )
                    val list = tilesSocialData.toList()
                    MApp.database!!.fullTilesDao.also {
                        list.forEach { th ->
                            it.updateTileSocialInfo(
                                th.isLiked!!,
                                th.likeCount!!,
                                th.commentCount!!,
                                th.viewedCount!!,
                                th.tileId!!
                            )
                        }
                    }
                }
                SignalMethods.DELETE_MSG_FORUM.value -> {
                    // The payload is a bare number, the id of the forum message, posted as
                    // DeleteMsgForum.
                    val msgId = getSignalDataPrimitive(message).asInt
                    EventBus.getDefault()
                        .post(GenericEvent("DeleteMsgForum", msgId))
                }
                SignalMethods.SUBSCRIBE_EX_FILE_INFO.value -> {
                    sendMessage(message.target, SignalMethods.SUBSCRIBE_EX_FILE_INFO.value)
                    // Each file record is turned back into JSON and posted as its own
                    // SignalREvent, so subscribers get one event per file.
                    val exFilesSocialData = Gson().fromJson(
                        getSignalDataArray(message).asJsonArray,
                        Array<ExFileInfo>::class.java
                    )
                    val list = exFilesSocialData.toList()
                    list.forEach { th ->
                        EventBus.getDefault().post(
                            SignalREvent(
                                SignalMethods.SUBSCRIBE_EX_FILE_INFO.value,
                                Gson().toJson(th, ExFileInfo::class.java)
                            )
                        )
                    }
                }
                // This case and the two below use the method name as the event name. The send
                // confirmation carries one comment, and the other two carry a list.
                SignalMethods.GET_ALL_COMMENTS.value -> {
                    val comments = Gson().fromJson(
                        getSignalDataArray(message).asJsonArray,
                        Array<DiscussComments>::class.java
                    ).toList()
                    EventBus.getDefault().post(
                        GenericEvent(
                            SignalMethods.GET_ALL_COMMENTS.value, comments
                        )
                    )
                }
                SignalMethods.GET_SEND_CONFIRM.value -> {
                    val comments = Gson().fromJson(
                        getSignalData(message).asJsonObject,
                        DiscussComments::class.java
                    )
                    EventBus.getDefault().post(
                        GenericEvent(
                            SignalMethods.GET_SEND_CONFIRM.value, comments
                        )
                    )
                }
                SignalMethods.GET_OTHERS_COMMENTS.value -> {
                    val comments = Gson().fromJson(
                        getSignalDataArray(message).asJsonArray,
                        Array<DiscussComments>::class.java
                    ).toList()
                    EventBus.getDefault().post(
                        GenericEvent(
                            SignalMethods.GET_OTHERS_COMMENTS.value, comments
                        )
                    )
                }
                SignalMethods.SET_SURVEYS.value -> {
                    val repository = SurveyRepository(MApp.database!!)

                    val survey = Gson().fromJson(
                        getSignalData(message).asJsonObject,
                        Survey::class.java
                    )
                    // isDone is set before saving, so every survey that arrives here is stored as
                    // done.
                    survey.isDone = true
                    GlobalScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.IO) {
                            repository.updateSurvey(survey)
                        }
                        // Posted only after updateSurvey returns, so subscribers that read the
                        // database see the change.
                        EventBus.getDefault().post(
                            GenericEvent(
                                SignalMethods.SET_SURVEYS.value
                            )
                        )
                    }
                }
                SignalMethods.SET_RATE.value -> {
                    val rate = Gson().fromJson(
                        getSignalData(message).asJsonObject,
                        Rate::class.java
                    )
                    // The rate is inserted on an IO coroutine and handleMessage returns before the
                    // write. An exception inside the coroutine is outside handleMessage's try
                    // block.
                    MApp.database!!.rateDao.also {
                        GlobalScope.launch(Dispatchers.IO) {
                            val repository =
                                RateRepository(MApp.applicationContext(), MApp.database!!)
                            repository.insertRate(rate)
                        }
                    }
                }
                SignalMethods.GET_WALLET_HISTORY.value -> {
                    val walletItems = Gson().fromJson(
                        getSignalDataArray(message).asJsonArray,
                        Array<WalletHistory>::class.java
                    )
                    EventBus.getDefault().post(
                        GenericEvent(
                            SignalMethods.GET_WALLET_HISTORY.value, walletItems.toList()
                        )
                    )
                }
                SignalMethods.RECEIVE_MESSAGE.value -> {
                    // The payload is the chat entry id. The update runs on IO, and LoadAppEvent is
                    // posted from the main thread once the update has finished.
                    val msgId = getSignalDataPrimitive(message).asInt
                    val repository = ChatRepository(MApp.database!!)
                    GlobalScope.launch(Dispatchers.Main) {

                        withContext(Dispatchers.IO) {
                            repository.updateChatEntry(msgId)
                        }

                        EventBus.getDefault()
                            .post(
                                LoadAppEvent(SignalMethods.RECEIVE_MESSAGE.value)
                            )
                    }
                }
                SignalMethods.SET_ONLINE_MEMBER.value -> {
                    val repository = MChatMessageRepository(MApp.database!!)
                    val member = Gson().fromJson(
                        getSignalData(message),
                        MChatMember::class.java
                    )
                    // Launched in GlobalScope and not awaited, like the two chat member cases
                    // below, so handleMessage returns before the repository call completes.
                    GlobalScope.launch { repository.setOnlineMember(member) }
                }
                SignalMethods.SET_OFFLINE_MEMBER.value -> {
                    val repository = MChatMessageRepository(MApp.database!!)
                    val member = Gson().fromJson(
                        getSignalData(message),
                        MChatMember::class.java
                    )
                    GlobalScope.launch { repository.insertMember(member) }
                }
                SignalMethods.ADD_MEMBER_TO_CHAT.value -> {
                    val repository = MChatMessageRepository(MApp.database!!)
                    val chat = Gson().fromJson(
                        getSignalData(message),
                        MembersInChat::class.java
                    )
                    GlobalScope.launch { repository.insertMemberToChat(chat) }
                }
                SignalMethods.CHAT_ADD_MESSAGE.value -> {

                    val newChatMessageList = Gson().fromJson(
                        getSignalDataArray(message),
                        Array<MChatMessage>::class.java
                    )
                    val newChatMessageArray = newChatMessageList.toList()
                    // Uses !!, so with no view model set this throws and the outer catch logs it
                    // instead of skipping quietly.
                    mainViewModel!!.addChatMessage(newChatMessageArray)
                }
                SignalMethods.CALL_STATUS.value -> {//RTC CALL
                    val callMember = getSignalData(message)
                    Log.i("logsss", "handleMessage: $callMember")
                    // callrout_Status must hold a number; if it is missing, asInt on the null
                    // element throws into the catch. Only a status that maps to ANSWER posts
                    // RTC_CALL_ACCEPT, and every other value posts RTC_END_CALL.
                    val callStatus = callMember["callrout_Status"]

                    if (CallStatus.findByValue(callStatus.asInt) == CallStatus.ANSWER)
                        EventBus.getDefault().post(ActionEvent("RTC_CALL_ACCEPT"))
                    else
                        EventBus.getDefault().post(ActionEvent("RTC_END_CALL"))
                }
            }
        } catch (e: Exception) {
            Log.d("handleMessage Error", e.message.toString())
        }
    }

    /**
     * All three helpers parse only the first argument. An empty argument list or JSON of the wrong
     * shape throws, and handleMessage catches it.
     */
    private fun getSignalData(message: HubMessage): JsonObject {
        return Gson().fromJson(
            message.arguments[0],
            JsonObject::class.java
        )
    }

    /**
     * For array payloads; the asJsonArray calls made on the result in handleMessage return this
     * same array.
     */
    private fun getSignalDataArray(message: HubMessage): JsonArray {
        return Gson().fromJson(
            message.arguments[0],
            JsonArray::class.java
        )
    }

    /**
     * For bare values such as ids, which callers read with asInt; non-numeric text throws there.
     */
    private fun getSignalDataPrimitive(message: HubMessage): JsonPrimitive {
        return Gson().fromJson(
            message.arguments[0],
            JsonPrimitive::class.java
        )
    }

}

/** Reconnect request that SignalRWebSocket schedules (tag "SignalReconnect") on disconnect or error. */
class ReconnectSignalWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Gets the singleton without a view model, so the stored view model and its queue stay in
     * place. reconnect then acts only if retryConnection is still set and MainActivity is current.
     * Success is returned either way, so WorkManager does not rerun this request, and a later drop
     * schedules a new one.
     */
    override fun doWork(): Result {
        SignalRWebSocket.instance(applicationContext).reconnect()
        return Result.success()
    }
}
