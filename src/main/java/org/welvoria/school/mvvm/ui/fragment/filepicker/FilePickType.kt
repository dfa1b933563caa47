package org.welvoria.school.mvvm.ui.fragment.filepicker

/** Kind of a picked file; decides the chat message type and the form field preview. */
enum class FilePickType {
    IMAGE_FILE, VIDEO_FILE, DOCUMENT_FILE, VOICE_FILE
}
