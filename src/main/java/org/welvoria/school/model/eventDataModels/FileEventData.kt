package org.welvoria.school.model.eventDataModels

/** eventData of a file tile: one file to open. */
class FileEventData {
    var contentType: String = ""
    var fileName: String? = null
}
