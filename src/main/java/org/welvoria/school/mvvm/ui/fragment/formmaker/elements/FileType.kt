package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

/** Kind of file a form's file field accepts (its "fileType" property). */
enum class FileType(val value: String) {
    ALL_TYPE("all"),
    IMAGE("image"),
    VIDEO("video"),
    AUDIO("audio"),
    VOICE("voice");

    companion object {
        fun findByValue(value: String): FileType? = values().firstOrNull { it.value == value }
    }
}
