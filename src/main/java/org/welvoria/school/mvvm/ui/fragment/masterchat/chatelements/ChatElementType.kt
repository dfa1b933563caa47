/*
 * Identifies message view kinds: sent kinds use 0–4, received kinds add 10, and call history and
 * empty view stand apart.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

enum class ChatElementType(val value: Int) {
    SEND_TEXT(0),
    RECEIVE_TEXT(10),
    SEND_PHOTO(1),
    RECEIVE_PHOTO(11),
    SEND_AUDIO(2),
    RECEIVE_AUDIO(12),
    SEND_VIDEO(3),
    RECEIVE_VIDEO(13),
    SEND_FILE(4),
    RECEIVE_FILE(14),
    CALL_HISTORY(15),
    EMPTY_VIEW(100)

}
