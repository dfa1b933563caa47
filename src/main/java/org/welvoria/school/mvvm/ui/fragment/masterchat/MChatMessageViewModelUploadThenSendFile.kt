/*
 * Sends a file chat message in two phases: it first stores a local copy marked "uploading", then
 * uploads the file and rewrites that stored record with the result. The local row is inserted,
 * then read back to get its localKey, and a progress LiveData is registered under that key before
 * the upload starts. If the upload fails, the record is rewritten with status "failed" and nothing
 * is sent. If it succeeds, the server file name goes into the content, the status becomes
 * "pending", and the message is passed to the repository for sending.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import java.io.File

import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.local.masterchat.PhotoExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.VideoExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.VoiceExtraData
import org.welvoria.school.mvvm.data.models.requests.chat.Reply
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.util.Utils
import org.joda.time.DateTime

/**
 * For AUDIO messages, voiceSampleRate must not be null, because both the local and the sent
 * content copy it with !!. fileType is stored as contentType in every media payload.
 */
suspend fun MChatMessageViewModel.uploadThenSendFile(
    sendChatMessage: SendChatMessage,
    file: File,
    replyInfo: Reply?,
    voiceSampleRate: MutableList<Int>?,
    fileType:Int
) {
    val localMessage = MChatMessage()
    localMessage.chatId = sendChatMessage.chatId
    localMessage.messageType = sendChatMessage.type
    localMessage.localPath = file.path
    // Null or empty reply text becomes "", and a missing reply gives replyId 0.
    localMessage.replayText = if(replyInfo?.content.isNullOrEmpty()) "" else replyInfo?.content!!
    localMessage.replyId = replyInfo?.messageId ?: 0
    localMessage.replyName =  if (replyInfo?.name.isNullOrEmpty()) "" else replyInfo?.name!!
    // The sender id falls back to 0 while the profile LiveData has no value.
    localMessage.senderId = baseProfile.value?.appUserId?:0
    localMessage.sendDate = DateTime.now().toString()
    localMessage.sendStatus = "uploading"


    // For the four media types, content holds a Gson JSON payload; any other type stores the raw
    // local path instead. VIDEO and FILE share the VideoExtraData shape.
    if (localMessage.messageType == MessageType.AUDIO.value) {
        val audioExtraData = VoiceExtraData()
        audioExtraData.voiceSampleRate = voiceSampleRate!!.toMutableList()
        audioExtraData.contentType = fileType
        // Duration is read from the local file before the upload.
        audioExtraData.duration = getMediaDuration(file.path)
        localMessage.content = Gson().toJson(audioExtraData)
    }else if (localMessage.messageType == MessageType.VIDEO.value) {
        val fileExtraData = VideoExtraData()
        // The byte length is narrowed to Int, so a file of 3,000,000,000 bytes does not keep its
        // true size.
        fileExtraData.size = file.length().toInt()
        fileExtraData.contentType = fileType
        localMessage.content = Gson().toJson(fileExtraData)
    }else if (localMessage.messageType == MessageType.FILE.value) {
        val fileExtraData = VideoExtraData()
        fileExtraData.size = file.length().toInt()
        fileExtraData.contentType = fileType
        localMessage.content = Gson().toJson(fileExtraData)
    } else if (localMessage.messageType == MessageType.PHOTO.value) {
        val fileExtraData = PhotoExtraData()
        fileExtraData.size = file.length().toInt()
        fileExtraData.contentType = fileType
        localMessage.content = Gson().toJson(fileExtraData)
    }else{
        localMessage.content = file.path
    }
    // The insert must finish before the read-back below, which relies on the new row to supply a
    // localKey.
    repository.insertLocalMessage(localMessage, Utils.getInstance().deviceID)
    // The stored row is looked up only by message type, not by a key returned from the insert.
    val messageOut = repository.getLocalFileMessage(sendChatMessage.type)

    // Registered before sendFile, so UploadFileProgressCallback can report progress under the same
    // localKey. A null localKey throws here.
    fileUploadingProcess[messageOut.localKey!!]= MutableLiveData()
    var sentMessage: MutableList<SendChatMessage> = mutableListOf()

    // Suspends until the upload finishes, and the response decides which branch runs.
    val requestBody = repository.sendFile(file, UploadFileProgressCallback(this,messageOut))
    if (!requestBody.isSuccessful) {
        val message = SendChatMessage()
        message.localKey = messageOut.localKey!!
        message.reply = messageOut.replyId
        message.type = messageOut.messageType
        message.chatId = messageOut.chatId

        if (message.type == MessageType.AUDIO.value) {
            val audioExtraData = VoiceExtraData()
            // On failure, fileName takes messageOut.content. For media types this is the JSON
            // written above, not a server name.
            audioExtraData.fileName = messageOut.content
            audioExtraData.voiceSampleRate = voiceSampleRate!!.toMutableList()
            audioExtraData.duration = getMediaDuration(file.path)
            audioExtraData.contentType = fileType
            message.content = Gson().toJson(audioExtraData)

        } else if (message.type == MessageType.VIDEO.value) {
            val fileExtraData = VideoExtraData()
            fileExtraData.fileName = messageOut.content
            fileExtraData.contentType = fileType
            fileExtraData.size = file.length().toInt()
            message.content = Gson().toJson(fileExtraData)
        } else if (message.type == MessageType.FILE.value) {
            val fileExtraData = VideoExtraData()
            fileExtraData.fileName = messageOut.content
            fileExtraData.size = file.length().toInt()
            fileExtraData.contentType = fileType
            message.content = Gson().toJson(fileExtraData)
        } else if (message.type == MessageType.PHOTO.value) {
            val fileExtraData = PhotoExtraData()
            fileExtraData.fileName = messageOut.content
            fileExtraData.contentType = fileType
            fileExtraData.size = file.length().toInt()
            message.content = Gson().toJson(fileExtraData)

        }else{
            message.content = messageOut.content
        }

        sentMessage.add(message)
        // The rebuilt content is saved with status "failed" under the same localKey, so the local
        // row stays linked to this attempt.
        repository.updateFileMessageContent(message.content,"failed",message.localKey)
    } else {
        val message = SendChatMessage()
        message.localKey = messageOut.localKey!!
        message.reply = messageOut.replyId
        message.type = messageOut.messageType
        if (message.type == MessageType.AUDIO.value) {
            val audioExtraData = VoiceExtraData()
            // A successful response is assumed to carry a body with the server file name, and !!
            // throws otherwise.
            audioExtraData.fileName = requestBody.body()!!.file.serverFileName
            audioExtraData.voiceSampleRate = voiceSampleRate!!.toMutableList()
            audioExtraData.duration = getMediaDuration(file.path)
            audioExtraData.contentType = fileType
            message.content = Gson().toJson(audioExtraData)
            message.content = Gson().toJson(audioExtraData)
        } else if (message.type == MessageType.VIDEO.value) {
            val fileExtraData = VideoExtraData()
            fileExtraData.fileName = requestBody.body()!!.file.serverFileName
            fileExtraData.contentType = MessageType.VIDEO.value
            fileExtraData.size = file.length().toInt()
            fileExtraData.contentType = fileType
            message.content = Gson().toJson(fileExtraData)
        } else if (message.type == MessageType.FILE.value) {
            val fileExtraData = VideoExtraData()
            fileExtraData.fileName = requestBody.body()!!.file.serverFileName
            fileExtraData.size = file.length().toInt()
            fileExtraData.contentType = fileType
            message.content = Gson().toJson(fileExtraData)
        } else if (message.type == MessageType.PHOTO.value) {
            val fileExtraData = PhotoExtraData()
            fileExtraData.fileName = requestBody.body()!!.file.serverFileName
            fileExtraData.contentType = fileType
            fileExtraData.size = file.length().toInt()
            message.content = Gson().toJson(fileExtraData)
        }else {
            // For non-media types, the content is only the server file name.
            message.content = requestBody.body()!!.file.serverFileName
        }
        message.chatId = messageOut.chatId
        sentMessage.add(message)
        // The row is marked "pending" before sendMessage, and sendMessage gets a list holding just
        // this one message.
        repository.updateFileMessageContent(message.content,"pending",message.localKey)
        repository.sendMessage(sentMessage)
    }
}
