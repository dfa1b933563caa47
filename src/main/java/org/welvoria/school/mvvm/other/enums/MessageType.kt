package org.welvoria.school.mvvm.other.enums

/** Type of a chat message; 0-4 match the chat element types, DELETE is a delete command. */
enum class MessageType(val value: Int) {
    TEXT(0),
    PHOTO(1),
    AUDIO(2),
    VIDEO(3),
    FILE(4),
    DELETE(5),
    CallHistory(15)
}
