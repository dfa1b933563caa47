/*
 * Connects the chat screen to MChatMessageRepository: each call runs in viewModelScope, and its
 * result is published through the LiveData fields that the screen observes. Outgoing text and
 * attachments are first written as local rows with status "pending". The repository's list of
 * local messages is then sent as one batch. Upload progress goes either into the local row or into
 * fileUploadingProcess, keyed by the message's localKey. Download status goes into downloadState
 * and downloadProgress, keyed by an id whose LiveData the caller must put in the map first. Remote
 * calls check connectivity and post Loading, Success or Error Resources; group chat creation first
 * looks for a stored chat id, so a known group opens without the network.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.app.Application
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.File
import java.util.HashMap

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.replaceJsonValuesInString
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.constants.DOWNLOAD_DOC
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.models.local.discusscomment.GroupChatIDs
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatMembersResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatMessagesResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.GroupChatCreationResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.PrivateChatCreationData
import org.welvoria.school.mvvm.data.models.remote.response.chat.PrivateChatCreationResponse
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.data.models.requests.chat.Reply
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatFileRequest
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.data.repository.discuss.ChatCreationResponse
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.Utils
import org.joda.time.DateTime

import retrofit2.Response

/**
 * Public methods either return what the repository gives or launch a coroutine in viewModelScope,
 * so that work stops when the ViewModel is cleared. The exception is the upload started inside
 * uploadFile, which runs in a scope of its own.
 */
class MChatMessageViewModel(
    app: Application,
    var repository: MChatMessageRepository
) : BaseViewModel(app, repository) {
    var replyId:Int=0
    var messageType:Int = 0
    /**
     * Holds the last value posted by getLastMessageByChatId; nothing in this class clears it.
     */
    var lastChatMessage = MutableLiveData<MChatMessage>()
    var chatMessagesResponse: MutableLiveData<Resource<ChatMessagesResponse>> = MutableLiveData()
    var chatMembersResponse: MutableLiveData<Resource<ChatMembersResponse>> = MutableLiveData()
    val createChat = MutableLiveData<Resource<ChatCreationResponse>>()
    val createPrivateChat = MutableLiveData<Resource<PrivateChatCreationData>>()
    val createGroupChat = MutableLiveData<Resource<GroupChatCreationResponse>>()
    var playingVoiceMessageId = MutableLiveData<VChatMessages>()
    /**
     * Upload percent per message, keyed by the localKey of the message row. uploadFile and
     * resendUploadFile put a fresh LiveData starting at 0 into this map before uploading,
     * replacing any earlier entry for that key.
     */
    var fileUploadingProcess: MutableMap<String, MutableLiveData<Int>> = HashMap()
     /**
      * Download status text per message id, such as "onProgress" or "onError". downloadFile only
      * posts to entries that are already present, so a caller must insert a LiveData for the id
      * first. downloadProgress below works the same way, with whole percents.
      */
     var downloadState: MutableMap<Int, MutableLiveData<String>> = HashMap()
     var downloadProgress: MutableMap<Int, MutableLiveData<Int>> = HashMap()


    /**
     * Shared by getChatId and getExistenceMemberByMobile, so an observer cannot tell which lookup
     * produced a value; whichever finishes last is what remains.
     */
    val chatId=MutableLiveData<MChatMember>()
    val minChatId=MutableLiveData<Int>()
    var userChatId=MutableLiveData<MChatMember>()
    var groupChatId=MutableLiveData<MChatEntry>()
    var privateChatMemberStatus=MutableLiveData<MChatMember>()

    fun getLastMessageByChatId(chatId: Int) = viewModelScope.launch {
        lastChatMessage.postValue(repository.getLastMessageByChatId(chatId))
    }

    fun getChatMessages(chatId: Int) = repository.getChatMessages(chatId)

    fun getDiffChatMessages(getChatMessage: GetChatMessage) =
        viewModelScope.launch {

            // When offline, an Error with an empty message and NETWORK_ERROR is posted, and no
            // Loading is posted at all.
            if (!hasInternetConnection()) {

                chatMessagesResponse.postValue(
                    Resource.Error(
                        "",
                        errorType = ErrorType.NETWORK_ERROR
                    )
                )
                return@launch
            }

            chatMessagesResponse.postValue(Resource.Loading())
            val response = repository.getDiffChatMessages(getChatMessage)
            chatMessagesResponse.postValue(handleChatMessagesResponse(response))
        }

    fun getChatMembers(chatId: Int) = viewModelScope.launch {

        if (!hasInternetConnection()) {

            chatMembersResponse.postValue(
                Resource.Error(
                    "",
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
            return@launch
        }

        chatMembersResponse.postValue(Resource.Loading())
        val response = repository.getChatMembers(chatId)
        if (response.isSuccessful) {
            // A successful response is taken to carry a body; a null body throws inside the
            // coroutine.
            chatMembersResponse.postValue(Resource.Success(response.body()!!))
        } else {
            chatMembersResponse.postValue(
                Resource.Error(
                    getMessage(response),
                    errorType = ErrorType.SERVER_ERROR
                )
            )
        }
    }

    fun getChatMembersCount(chatId: Int) = repository.getChatMembersCount(chatId)
    fun getMembersInChat(chatId: Int): LiveData<List<MChatMember>> =
        repository.getMembersInChat(chatId)

    fun insertDiffChatMessages(chatMessages: List<MChatMessage>, appUserId: Int) =
        viewModelScope.launch {
            repository.insertChatMessages(chatMessages, appUserId)
        }

    fun insertChatMembers(
        chatMembers: List<MChatMember>,
        chatId: Int,
        chatType: Int,
        mobile: String = ""
    ) = viewModelScope.launch {
        repository.insertChatMembers(chatMembers, chatId, chatType, mobile)
    }

    fun addToMembers(chatMembers: List<MChatMember>, chatId: Int) =
        viewModelScope.launch {
            repository.addToMembers(chatMembers, chatId)
        }

    fun updateMChatMember(id: Int) = viewModelScope.launch {
        repository.updateMChatMember(id)
    }


    fun updateToSeenChatMessageStatus(id: Int, status: String) =
        viewModelScope.launch {
            repository.updateToSeenChatMessageStatus(id,status)
        }


    /**
     * Queues a text message locally, then sends the repository's whole local message list as one
     * batch, so earlier rows still in that list go again with the new one. Empty reply text or
     * name become "", and a missing reply gives replyId 0.
     */
    fun sendTextMessage(
        sendChatMessage: SendChatMessage,
        replyInfo: Reply?
    ) = viewModelScope.launch {
        val chatMessage = MChatMessage()
        chatMessage.chatId = sendChatMessage.chatId
        chatMessage.messageType = sendChatMessage.type
        chatMessage.content = sendChatMessage.content
        chatMessage.replayText = replyInfo?.content.takeUnless { it.isNullOrEmpty() } ?: ""
        chatMessage.replyId = replyInfo?.messageId ?: 0
        chatMessage.replyName = replyInfo?.name.takeUnless { it.isNullOrEmpty() } ?: ""
        // With no profile loaded, the sender id falls back to 0 instead of failing.
        chatMessage.senderId = baseProfile.value?.appUserId ?: 0
        chatMessage.sendDate = DateTime.now().toString()
        chatMessage.sendStatus = "pending"
        // The device id goes to insertLocalMessage with the row. The localKey of each row is read
        // back from getLocalMessages, which is why the loop below asserts it is non-null.
        val deviceId = Utils.getInstance().getDeviceID()
        repository.insertLocalMessage(chatMessage, deviceId)
        val messages = repository.getLocalMessages()
        val lstMessage = mutableListOf<SendChatMessage>()
        messages.forEach {
            val message = SendChatMessage()
            message.chatId = it.chatId
            message.type = it.messageType
            // A listed row without a localKey throws here, and the whole batch is not sent.
            message.localKey = it.localKey!!
            message.content = it.content
            message.reply = it.replyId
            lstMessage.add(message)
        }
        repository.sendMessage(lstMessage)
    }

    /**
     * Takes the same local-row-then-batch path as sendTextMessage, but without reply fields; the
     * row's type and content come from the caller as given.
     */
    fun deleteMessage(
        sendChatMessage: SendChatMessage
    ) = viewModelScope.launch {
        val chatMessage = MChatMessage()
        chatMessage.chatId = sendChatMessage.chatId
        chatMessage.messageType = sendChatMessage.type
        chatMessage.content = sendChatMessage.content
        chatMessage.senderId = baseProfile.value?.appUserId ?: 0
        chatMessage.sendDate = DateTime.now().toString()
        chatMessage.sendStatus = "pending"
        val deviceId = Utils.getInstance().getDeviceID()
        repository.insertLocalMessage(chatMessage, deviceId)
        val messages = repository.getLocalMessages()
        val lstMessage = mutableListOf<SendChatMessage>()
        messages.forEach {
            val message = SendChatMessage()
            message.chatId = it.chatId
            message.type = it.messageType
            message.localKey = it.localKey!!
            message.content = it.content
            message.reply = it.replyId
            lstMessage.add(message)
        }
        repository.sendMessage(lstMessage)
    }

    /**
     * Writes a pending local row for an attachment, then uploads the file and sends the attachment
     * record from a separate IO scope. fileType decides which row fields are filled; a value other
     * than AUDIO, VIDEO, FILE or PHOTO leaves them unset but still uploads.
     */
    fun uploadFile(
        sendChatMessage: SendChatMessage,
        file: File,
        replyInfo: Reply?,
        voiceSampleRate:List<Int>?=null,
        fileType:Int
    ) =
        viewModelScope.launch {
            val chatMessage = MChatMessage()
            chatMessage.messageType = sendChatMessage.type
            when(fileType){
                MessageType.AUDIO.value->{
                    chatMessage.extraId =sendChatMessage.extraId
                    chatMessage.content = file.name
                    chatMessage.localPath = file.path
                    chatMessage.extraTitle = file.name
                    // Duration comes from the file's metadata, in milliseconds, or is 0 when the
                    // file has none.
                    chatMessage.extra = getMediaDuration(file.path)
                }
                MessageType.VIDEO.value->{
                    // With no caller content, the preview name is built from the current time in
                    // seconds, e.g. 5,432,100 ms gives "gif_video_5432.gif". Otherwise the content
                    // itself is the name. Content marked "local" also starts createGIF, which runs
                    // on its own and is not awaited.
                    chatMessage.gifImageName=if(sendChatMessage.content.isNullOrEmpty()){
                            "gif_video_${System.currentTimeMillis()/1000}.gif"
                    }else{
                        if(sendChatMessage.content.contains("local")){
                            createGIF(sendChatMessage.content)
                        }
                        sendChatMessage.content
                    }
                    chatMessage.gifImageUrl=sendChatMessage.content
                    chatMessage.extraId =file.path
                    chatMessage.extraTitle = file.name
                    // The "local" prefix marks a device path; createGIF strips that same prefix
                    // before reading the file.
                    chatMessage.content = "local"+file.path
                    chatMessage.video = true
                }
                MessageType.FILE.value, MessageType.PHOTO.value->{
                    // The row names the file as the server will, and shows it from the device.
                    chatMessage.content = file.name
                    chatMessage.localPath = file.path
                    chatMessage.extraTitle = file.name
                    chatMessage.extra = 0
                }
            }
            chatMessage.template = sendChatMessage.template
            chatMessage.chatId = sendChatMessage.chatId
            chatMessage.replayText = replyInfo?.content.takeUnless { it.isNullOrEmpty() } ?: ""
            chatMessage.replyId = replyInfo?.messageId ?: 0
            chatMessage.replyName = replyInfo?.name.takeUnless { it.isNullOrEmpty() } ?: ""
            // Unlike the text path, a missing profile throws here, before the row is written and
            // outside the try below.
            chatMessage.senderId = baseProfile.value?.appUserId!!
            chatMessage.sendDate = DateTime.now().toString()
            chatMessage.sendStatus = "pending"
            chatMessage.localKey = System.currentTimeMillis().toString()

            // The message gets a local row here. The auto id is bumped first, then localId is
            // max+1, so a table max of 41 gives 42. Its progress is keyed by the freshly generated
            // localKey.
            repository.increaseLocalMessageAutoId()
            val maxId = repository.getLocalMessageMaxId()
            chatMessage.localId = maxId + 1
            chatMessage.waveForm=voiceSampleRate
            fileUploadingProcess[chatMessage.localKey!!]= MutableLiveData(0)
            repository.insertChatMessage(chatMessage)
            // This try only covers building the request and launching the upload. Failures inside
            // the launched coroutine reach its CoroutineExceptionHandler instead.
            try {

                val sendChatFileRequest = SendChatFileRequest()
                sendChatFileRequest.chatId = sendChatMessage.chatId
                sendChatFileRequest.content = file.name
                sendChatFileRequest.type = sendChatMessage.type
                // VIDEO always sends a fixed extraId. Other types keep the caller's extraId or
                // fall back to the row's localKey, which the SendFile answer (the delivery) names.
                sendChatFileRequest.extraId =if(fileType==MessageType.VIDEO.value){
                    "ra61ysaqipj84"
                }else{
                    (if(sendChatMessage.extraId.isNullOrEmpty()){
                        chatMessage.localKey
                    }else{
                        sendChatMessage.extraId
                    })
                }

                sendChatFileRequest.waveForm=voiceSampleRate

                // Each progress callback writes this shared value; each post uses whatever value
                // is current when that post runs.
                var percentage = 0

                // A fresh scope rather than viewModelScope, so the upload and the sendAttachment
                // call keep running after the ViewModel is cleared.
                CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e -> Log.e("FileSending", e.message.toString()) }) {
                    val response = repository.uploadFile(file, sendChatFileRequest) { perc ->
                        percentage=perc
                        // FILE progress goes to fileUploadingProcess. Every other type writes
                        // progress into the local row by localKey, through one main-dispatcher
                        // coroutine per callback.
                        if(fileType!=MessageType.FILE.value){
                            CoroutineScope(Dispatchers.Main).launch {
                                repository.updateProgressLocalChat(chatMessage.localKey!!,percentage)
                            }
                        }else{
                            fileUploadingProcess[chatMessage.localKey!!]?.postValue(percentage)
                        }
                    }

                    when(fileType){
                        MessageType.VIDEO.value->{
                            // For video, the name the server returns replaces file.name in the
                            // request and becomes the row's gif file name. An empty answer keeps
                            // file.name.
                            if(!response.content.isNullOrEmpty()){
                                sendChatFileRequest.content=response.content
                                repository.updategGifFileNameByLocalKey(chatMessage.localKey!!,response.content!!)
                            }
                        }
                    }
                    // Runs only after the upload call returns, inside the same coroutine.
                    repository.sendAttachment(sendChatFileRequest)
                }

            }catch (e:Exception){
                Log.e("FileSending",e.message.toString())
            }
        }

    /** Keeps the first frame of a local video (content marked "local") as its preview still. */
    fun createGIF(path: String) = viewModelScope.launch(Dispatchers.IO) {
        // Takes the frame at the retriever's default time and writes it, PNG-compressed, into the
        // app cache under the source's base name plus ".gif". For example, "local/x/clip.mp4" is
        // read from /x/clip.mp4 and written as clip.gif. A video that yields no frame ends early,
        // and release still runs in finally.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path.removePrefix("local"))
            val frame = retriever.frameAtTime ?: return@launch
            File(app.cacheDir, File(path).nameWithoutExtension + ".gif").outputStream().use {
                frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
            }
        } finally {
            retriever.release()
        }
    }

    /**
     * Reads duration metadata in milliseconds and returns 0 when it is missing or empty. A
     * non-numeric value throws NumberFormatException, and a path the retriever cannot open throws
     * from setDataSource; the retriever is released in every case.
     */
    internal fun getMediaDuration(filePath: String): Long {

        val metaRetriever = MediaMetadataRetriever()
        try {
            metaRetriever.setDataSource(filePath)
            return if(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).isNullOrEmpty()){
                0
            } else metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
        } finally {
            metaRetriever.release()
        }

    }


    /**
     * Uploads an existing message's file again without writing a new local row. Each call sends a
     * new timestamp extraId, and progress always goes to fileUploadingProcess under the message's
     * localKey. Unlike uploadFile, the work runs in viewModelScope, so it stops when the ViewModel
     * is cleared.
     */
    fun resendUploadFile(
        sendChatMessage: SendChatMessage,
        file: File,
        extraData: Any? = null
    ) = viewModelScope.launch {
        fileUploadingProcess[sendChatMessage.localKey]= MutableLiveData(0)
        try {
            val sendChatFileRequest = SendChatFileRequest()
            sendChatFileRequest.chatId = sendChatMessage.chatId
            sendChatFileRequest.content = file.name
            sendChatFileRequest.type = sendChatMessage.type
            sendChatFileRequest.extraId = System.currentTimeMillis().toString()
            repository.uploadFile(file, sendChatFileRequest) { percentage ->
                fileUploadingProcess[sendChatMessage.localKey]?.postValue(percentage)
            }
            repository.sendAttachment(sendChatFileRequest)
        }catch (e:Exception){
            Log.e("FileSending",e.message.toString())
        }
    }

    fun updateDeliveryMessages(deliveryChatMessageResponseList: List<DeliveryChatMessageResponse>) =
        viewModelScope.launch {
            repository.updateDeliveryMessages(deliveryChatMessageResponseList)
        }



    /**
     * Works out who to chat with. Loading is posted first, even before the connectivity check.
     * When createPrivateData parses to a JSON object, its "mobile" field is required; when it
     * parses to null, appUserId is used instead. A missing or unresolvable target posts an Error
     * with the loading_data text and type NETWORK_ERROR.
     */
    fun createPrivateChat(
        createPrivateData: String,
        tile: TileAdapterModel,
        appUserId: String?
    ) =
        viewModelScope.launch {

            createPrivateChat.postValue(Resource.Loading())

            if (!hasInternetConnection()) {
                createPrivateChat.postValue(
                    Resource.Error(
                        app.getString(R.string.network_error),
                        null,
                        ErrorType.NETWORK_ERROR
                    )
                )
                return@launch
            }

            try {
                // Malformed JSON throws here and is reported through the catch below, using the
                // exception message.
                val jsonEt = Gson().fromJson(createPrivateData, JsonObject::class.java)

                val response = if (jsonEt != null) {
                    if (jsonEt.has("mobile")) {
                        var mobileNumber = jsonEt.get("mobile").asString
                        // "ref_" values are references that have to be resolved first
                        if (mobileNumber.contains("ref_")) {
                            mobileNumber = replaceJsonValuesInString(mobileNumber, null, false)
                            // If resolution still leaves a "ref_" marker or gives an empty string,
                            // the value is not available yet, so no request is made.
                            if (mobileNumber.contains("ref_") || mobileNumber.isEmpty()) {
                                createPrivateChat.postValue(
                                    Resource.Error(
                                        app.getString(R.string.loading_data),
                                        null,
                                        ErrorType.NETWORK_ERROR
                                    )
                                )
                                return@launch
                            }
                        }
                        repository.createPrivateChat(mobileNumber)
                    } else {
                        createPrivateChat.postValue(
                            Resource.Error(
                                app.getString(R.string.loading_data),
                                null,
                                ErrorType.NETWORK_ERROR
                            )
                        )
                        return@launch
                    }
                } else {
                    if (!appUserId.isNullOrEmpty())
                        repository.createPrivateChat(appUserId)
                    else {
                        createPrivateChat.postValue(
                            Resource.Error(
                                app.getString(R.string.loading_data),
                                null,
                                ErrorType.NETWORK_ERROR
                            )
                        )
                        return@launch
                    }
                }


                // Any exception from handling the result, including a null result field, also ends
                // up in the catch.
                createPrivateChat.postValue(handlePrivateChatCreationResponse(response, tile))
            } catch (ex: Exception) {
                Log.e("createChat", ex.message.toString())
                createPrivateChat.postValue(
                    Resource.Error(
                        ex.message.toString(),
                        null,
                        ErrorType.NETWORK_ERROR
                    )
                )
            }
        }

    /**
     * First looks up a stored forum id for groupChatId. A stored, non-empty mapping posts Success
     * at once, with no Loading and no network needed. Otherwise the chat is created remotely, and
     * the returned chat id is stored, so the next call for the same groupChatId takes the stored
     * path.
     */
    fun createMGroupChat(eventData: String, groupChatId: String, tile: TileAdapterModel) =
        viewModelScope.launch {
            val chatId=repository.getChatId(groupChatId)
            if(chatId!=null&&chatId.groupChatId!=""){
                createGroupChat.postValue(
                    Resource.Success(
                        GroupChatCreationResponse(chatId.forumId,tile)
                    )
                )
                return@launch
            }
            if(!hasInternetConnection()){
                createGroupChat.postValue(
                    Resource.Error(app.getString(R.string.network_error),
                        null,ErrorType.NETWORK_ERROR)
                )
                return@launch
            }
            createGroupChat.postValue(Resource.Loading())
            val groupChatEventData=Gson().fromJson(eventData, GroupChatEventData::class.java)

            val response = repository.createMGroupChat(groupChatEventData)
            if (response.isSuccessful){

                // A result of "-1" means the server refused entry: a fixed message is posted and
                // no mapping is stored.
                if(response.body()!!.result=="-1"){
                    createGroupChat.postValue(
                        Resource.Error("متاسفانه ورود به این گروه امکان پذیر نمی باشد.",
                            null,ErrorType.SERVER_ERROR)
                    )
                    return@launch
                }
                val forumId=response.body()!!.chatId
                // The mapping is stored before Success is posted, so it already exists by the time
                // observers react.
                repository.insertGroupChatId(GroupChatIDs(groupChatId,forumId))

                val responseResource=response.body()!!
                responseResource.tileData=tile
                createGroupChat.postValue(
                    Resource.Success(responseResource)
                )
            }else{
                createGroupChat.postValue(
                    Resource.Error(getMessage(response),null,ErrorType.SERVER_ERROR)
                )
            }
        }


    /**
     * Success needs both HTTP success and a result that is >= "1" as a string. This comparison is
     * lexicographic: "1", "2" and "10" pass, while "0" and "-1" fail. A null result throws. On
     * success, the tile title is set to the returned key value before both are wrapped.
     */
    private fun handlePrivateChatCreationResponse(response: Response<PrivateChatCreationResponse>,
                                                  tile: TileAdapterModel? = null): Resource<PrivateChatCreationData> {
        return if (response.isSuccessful) {
            return if (response.body()?.result!! >= "1") {
                val privateChatCreationResponse = response.body()!!
                tile?.title=privateChatCreationResponse.keyValue.value
                val privateChatCreationData = PrivateChatCreationData(privateChatCreationResponse.keyValue,tile)

                Resource.Success(privateChatCreationData)
            } else {
                Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)
            }
        } else {
            Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)
        }
    }



    private fun handleChatMessagesResponse(response: Response<ChatMessagesResponse>): Resource<ChatMessagesResponse> {
        return if (response.isSuccessful) {
            Resource.Success(response.body()!!)
        } else {
            Resource.Error(getMessage(response), null, ErrorType.SERVER_ERROR)
        }
    }

    /**
     * Sends the repository's local message list again without adding a row; this is the same batch
     * that sendTextMessage sends after its insert. With no local messages, an empty list is sent.
     */
    fun sendPendingMessages() = viewModelScope.launch {
        val messages = repository.getLocalMessages()
        val lstMessage = mutableListOf<SendChatMessage>()
        messages.forEach {
            val message = SendChatMessage()
            message.chatId = it.chatId
            message.type = it.messageType
            message.localKey = it.localKey!!
            message.content = it.content
            message.reply = it.replyId
            lstMessage.add(message)
        }
        repository.sendMessage(lstMessage)
    }

    /**
     * Starts a PRDownloader download of content, turned into a full URL by getFullUrl, into the
     * public DOWNLOAD_DOC directory under the name content. Status and progress are posted under
     * id; pausing posts nothing.
     */
    fun downloadFile(id: Int, content: String) {
        val destination = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC)

        val basePath = destination.canonicalPath
        val targetPath = File(destination, content).canonicalPath
        // Canonical paths catch names that resolve outside the directory, such as "../a.pdf",
        // before anything is fetched. Requiring the separator also rejects a sibling folder whose
        // name merely starts with the directory's name.
        if (!targetPath.startsWith(basePath + File.separator)) {
            downloadState[id]?.postValue("onError")
            return
        }

        val fullUrl = content.getFullUrl()


        PRDownloader.download(fullUrl, destination.path, content)
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                    downloadState[id]?.postValue("onStartOrResume")

                }
            })
            .setOnPauseListener(object : OnPauseListener {
                override fun onPause() {
                }
            })
            .setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                    downloadState[id]?.postValue("onCancel")


                }
            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress?) {
                    try {
                        downloadState[id]?.postValue("onProgress")
                        // Percent is currentBytes * 100 / totalBytes in Long arithmetic, e.g. 250
                        // of 1,000 bytes gives 25. A zero total or null progress throws, and the
                        // empty catch drops that update after "onProgress" was already posted.
                        val progress = (progress!!.currentBytes * 100 / progress.totalBytes)
                        downloadProgress[id]?.postValue(progress.toInt())
                        Log.d("Downlaod", progress.toString())

                    } catch (ex: Exception) {


                    }


                }
            })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    downloadState[id]?.postValue("onDownloadComplete")
                }

                override fun onError(error: com.downloader.Error?) {
                    downloadState[id]?.postValue("onError")
                }
            })
    }

    /**
     * This and the next three methods only pass their arguments to the repository method of the
     * same name, inside viewModelScope.
     */
    fun updateChatEntryRow(userId:Int,newId:Int)=viewModelScope.launch {
        repository.updateChatEntryRow(userId,newId)
    }
    fun updateGroupChatEntryRow(groupChatId:String,newId:Int)=viewModelScope.launch {
        repository.updateGroupChatEntryRow(groupChatId,newId)
    }
    fun updatePendingChatMessages(userId:Int,newId:Int)=viewModelScope.launch {
        repository.updatePendingChatMessages(userId,newId)
    }
    fun updatePendingChatMessagesGroupChat(ugroupChatId:String,newId:Int)=viewModelScope.launch {
        repository.updatePendingChatMessagesGroupChat(ugroupChatId,newId)
    }




    /**
     * Returns the "mobile" value of eventData, resolving "ref_" values first. Unlike
     * createPrivateChat, a value that still holds "ref_" after resolution is returned as it is.
     * Malformed JSON, a null parse or a missing field give null.
     */
    fun getTileEventData(eventData:String):String?{
        var data:String?=null
        try {
            val jsonEt = Gson().fromJson(eventData, JsonObject::class.java)
            if (jsonEt != null){
                if (jsonEt.has("mobile")) {
                    data = jsonEt.get("mobile").asString
                    if (data.contains("ref_")) {
                        data = replaceJsonValuesInString(data, null, false)
                    }
                }

            }
        }catch (e:Exception){

        }
        return data
    }

    fun deletePendingChatMembers(chatId:Int)=viewModelScope.launch {
        repository.deletePendingChatMembers(chatId)
    }

    fun getChatId(id: String)=viewModelScope.launch {
        chatId.postValue(repository.getExistChatId(id))
    }
    fun getExistenceMemberByMobile(mobile: String)=viewModelScope.launch {
        chatId.postValue(repository.getExistenceMemberByMobile(mobile))
    }
    fun getMinChatEntryId()=viewModelScope.launch {
        minChatId.postValue(repository.getSmallestChatEntry())
    }
    fun insertChatEntry(mChatEntry: MChatEntry)=viewModelScope.launch {
         repository.insertChatEntry(mChatEntry)
    }


    fun getChatUserId(id:Int) = viewModelScope.launch {
        userChatId.postValue(repository.getChatUserId(id))
    }

    fun getGroupChatIdChatEntry(cId:String) = viewModelScope.launch {
        groupChatId.postValue(repository.getGroupChatIdChatEntry(cId))
    }
    fun insertMChatMember(mChatMember: MChatMember)=viewModelScope.launch {
        repository.insertMChatMember(mChatMember)
    }

    fun getMemberOnlineStatus(cId: Int)=viewModelScope.launch {
         privateChatMemberStatus.postValue(repository.getMemberOnlineStatus(cId))
    }
    fun insertCallHistory(callHistory: CallHistory)=viewModelScope.launch {
        repository.insertToCallHistory(callHistory)
    }
    fun updateMessage(mId: Int, mContent: String)=viewModelScope.launch {
        repository.updateMessage(mId, mContent)
    }

}
