/*
 * Names profile-related key-value entries by their string keys.
 */
package org.welvoria.school.mvvm.other.enums

enum class KeyValueTable(val value: String) {
    PROFILE_ADDITIONAL_INFO("ProfileAdditionalInfo"),
    PROFILE_ADDITIONAL_STRUCTURE("ProfileAdditionalStructure"),
    PROFILE_ADDITIONAL_DATA("ProfileAdditionalData"),
    PROFILE_ADDITIONAL_FORM_RECORD_ID("ProfileAdditionalFormRecordId"),
    ;

    /**
     * This is an instance method, so it must be called on some constant, yet it ignores that
     * receiver and searches all constants.
     */
    fun findByValue(value: String): KeyValueTable? {
        for (type in values()) if (type.value == value) return type
        return null
    }
}
