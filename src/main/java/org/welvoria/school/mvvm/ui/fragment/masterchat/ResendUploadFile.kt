/*
 * Re-uploads a chat attachment on the IO dispatcher and, once the server accepts it, sends the
 * chat message that points to it. The stored message moves through content states in the
 * repository: "uploading" before the upload, then "failed" if the upload response is unsuccessful,
 * or otherwise "pending" just before it is handed to sendMessage. For known media types the extra
 * data object receives the server file name and is serialized to JSON as the message content.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.welvoria.school.controller.myclasses.UploadRequestBody
import org.welvoria.school.mvvm.data.models.local.masterchat.FileExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.PhotoExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.VideoExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.VoiceExtraData
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType

suspend fun MChatMessageViewModel.resendUploadFile(
    message: SendChatMessage,
    file: File,
    additionalData: Any?
) {
    withContext(Dispatchers.IO) {
        //update message content
        repository.updateFileMessageContent(
            message.content,
            "uploading",
            message.localKey
        )

        // A fresh MutableLiveData is registered under the message's local key before uploading,
        // replacing any earlier entry; a null localKey throws here.
        fileUploadingProcess[message.localKey!!] = MutableLiveData()
        // This callback is passed to sendFile to receive upload progress.
        val callback: UploadRequestBody.UploadCallback = ResendUploadProgressCallback()
        val uploadedFile = repository.sendFile(file, callback)
        val messages: MutableList<SendChatMessage> = ArrayList()

        // On an unsuccessful response the message is only marked failed, and nothing is sent.
        if (!uploadedFile.isSuccessful) {
            repository.updateFileMessageContent(
                message.content,
                "failed",
                message.localKey
            )
        } else {
            if (additionalData != null) {
                // Each cast must match the message type; for example, an AUDIO message carrying
                // VideoExtraData throws ClassCastException.
                when {
                    message.type == MessageType.AUDIO.value -> {
                        (additionalData as VoiceExtraData).fileName =
                            uploadedFile.body()!!.file.serverFileName
                        message.content = Gson().toJson(additionalData)
                    }
                    message.type == MessageType.VIDEO.value -> {
                        (additionalData as VideoExtraData).fileName =
                            uploadedFile.body()!!.file.serverFileName
                        message.content = Gson().toJson(additionalData)
                    }
                    message.type == MessageType.PHOTO.value -> {
                        (additionalData as PhotoExtraData).fileName =
                            uploadedFile.body()!!.file.serverFileName
                        message.content = Gson().toJson(additionalData)
                    }
                    message.type == MessageType.FILE.value -> {
                        (additionalData as FileExtraData).fileName =
                            uploadedFile.body()!!.file.serverFileName
                        message.content = Gson().toJson(additionalData)
                    }
                    else -> {
                        // Other types fall back to the bare server file name as content, the same
                        // as when there is no extra data.
                        message.content = uploadedFile.body()!!.file.serverFileName
                    }
                }
            } else {
                message.content = uploadedFile.body()!!.file.serverFileName
            }

            // sendMessage takes a list, so the single message is wrapped in one.
            messages.add(message)

            //update message content again
            repository.updateFileMessageContent(
                message.content,
                "pending",
                message.localKey
            )

            //send message
            repository.sendMessage(messages)
        }
    }
}
