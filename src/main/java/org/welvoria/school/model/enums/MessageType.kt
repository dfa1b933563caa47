package org.welvoria.school.model.enums

/** Kind of a snack message. */
enum class MessageType {
    SUCCESS,
    DANGER
}
