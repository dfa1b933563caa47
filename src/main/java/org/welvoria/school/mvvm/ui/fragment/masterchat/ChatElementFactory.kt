/*
 * Picks and builds the view element for one chat message from the integer type code in a
 * ChatElementInterface. The factory gets the bundle once. createChatElement then compares its
 * chatElementType against each ChatElementType value and builds the matching element with that
 * same bundle. Text messages use separate send and receive classes. Photo, audio, video and file
 * messages share one class per media kind and take the direction as a second argument.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.CallHistoryChatElement
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.ChatElementType
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.EmptyChatElement
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.FileChatElement
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.ImageChatElement
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.ReceiveTextElement
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.SendTextElement
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.VideoChatElement
import org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements.VoiceChatElement

/**
 * Holds the bundle, so each element it builds gets the same context, parent view, message and view
 * model.
 */
class ChatElementFactory(private val chatElementInterface: ChatElementInterface) {
    /**
     * Returns nothing and keeps no reference to the element it builds. This when has no else, so a
     * type code that matches no branch builds nothing. For example, SEND_AUDIO and RECEIVE_AUDIO
     * both build VoiceChatElement and differ only in the code passed along.
     */
    fun createChatElement() {
        when (chatElementInterface.chatElementType) {
            ChatElementType.SEND_TEXT.value -> {
                SendTextElement(chatElementInterface)
            }
            ChatElementType.RECEIVE_TEXT.value -> {
                ReceiveTextElement(chatElementInterface)
            }
            ChatElementType.SEND_PHOTO.value -> {
                ImageChatElement(chatElementInterface, ChatElementType.SEND_PHOTO.value)
            }
            ChatElementType.RECEIVE_PHOTO.value -> {
                ImageChatElement(chatElementInterface, ChatElementType.RECEIVE_PHOTO.value)
            }
            ChatElementType.SEND_AUDIO.value -> {
                VoiceChatElement(chatElementInterface, ChatElementType.SEND_AUDIO.value)
            }
            ChatElementType.RECEIVE_AUDIO.value -> {
                VoiceChatElement(chatElementInterface, ChatElementType.RECEIVE_AUDIO.value)
            }
            ChatElementType.SEND_VIDEO.value -> {
                VideoChatElement(chatElementInterface, ChatElementType.SEND_VIDEO.value)
            }
            ChatElementType.RECEIVE_VIDEO.value -> {
                VideoChatElement(chatElementInterface, ChatElementType.RECEIVE_VIDEO.value)
            }
            ChatElementType.SEND_FILE.value -> {
                FileChatElement(chatElementInterface, ChatElementType.SEND_FILE.value)
            }
            ChatElementType.RECEIVE_FILE.value -> {
                FileChatElement(chatElementInterface, ChatElementType.RECEIVE_FILE.value)
            }
            ChatElementType.EMPTY_VIEW.value -> {
                EmptyChatElement(chatElementInterface)
            }
            ChatElementType.CALL_HISTORY.value -> {
                CallHistoryChatElement(chatElementInterface)
            }
        }
    }
}
