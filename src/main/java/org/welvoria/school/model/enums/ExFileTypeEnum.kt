/*
 * Maps the string codes for attached file kinds to constants, with findByValue returning null for
 * an unknown code.
 */
package org.welvoria.school.model.enums

enum class ExFileTypeEnum(val value: String) {
    AUDIO("audio"),
    VIDEO("video"),
    PDF("pdf"),
    IMAGE("img"),
    NOTHING("nothing");


    companion object {
        fun findByValue(value: String): ExFileTypeEnum? =
            values().find { it.value == value }
    }
}
