/*
 * Maps integer file type codes 1 to 7 to constants; this valueOf(Int) returns null for unknown
 * codes.
 */
package org.welvoria.school.model.enums

enum class FileTypeEnum(
    val value: Int
) {
    PNG(1),
    JPG(2),
    PDF(3),
    JSON(4),
    VIDEO(5),
    AUDIO(6),
    NOTHING(7);


    companion object {
        fun valueOf(value: Int): FileTypeEnum? =
            values().find { it.value == value }
    }
}
