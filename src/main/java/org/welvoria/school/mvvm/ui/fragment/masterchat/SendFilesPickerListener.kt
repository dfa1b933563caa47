/*
 * Turns a file chosen in the picker into an uploaded chat message. It builds a SendChatMessage for
 * the current chat and maps the pick type to a message type. It then hands both to the view
 * model's uploadFile, clears the pending reply and scrolls the message list toward its end.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickType
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.util.FilePicker

class SendFilesPickerListener(private val fragment: MChatMessageFragment): FilePicker.FilePickerRel {
    override fun sendSelectedFiles(fileList: List<FilePickerData>) {
        // Only the first picked file is sent, and an empty list throws IndexOutOfBoundsException.
        val file = fileList[0]
        val message = SendChatMessage()
        message.chatId = fragment.getChatMessage.id
        message.content = file.file.path
        message.type = when(file.filePickType){
            FilePickType.IMAGE_FILE -> MessageType.PHOTO.value
            FilePickType.VOICE_FILE -> MessageType.AUDIO.value
            FilePickType.VIDEO_FILE -> MessageType.VIDEO.value
            FilePickType.DOCUMENT_FILE -> MessageType.FILE.value
        }
        // With no reply, 0 is sent; a reply with messageId 42 sends 42.
        message.reply = if(fragment.reply == null) 0 else fragment.reply!!.messageId
        val fileType = when(file.filePickType){
            FilePickType.IMAGE_FILE -> MessageType.PHOTO.value
            FilePickType.VIDEO_FILE -> MessageType.VIDEO.value
            FilePickType.VOICE_FILE -> MessageType.AUDIO.value
            FilePickType.DOCUMENT_FILE -> MessageType.FILE.value
        }
        fragment.viewModel.uploadFile(message,file.file,fragment.reply,fileType = fileType)
        // Clearing reply after the upload stops the next message from quoting the same one.
        fragment.reply = null
        fragment.mBinding.rcChatMessageList.smoothScrollToPosition(fragment.adapter.differ.currentList.size)
    }
}
