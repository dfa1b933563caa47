/*
 * Stores template elements with their kind, texts, event data, size, margins, alignment, font and
 * colour. Every field defaults to empty, zero or false, so a row read back is never null in any
 * column.
 */
package org.welvoria.school.model.themeBuilder

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One element (text, image, button) placed in a template row. */
@Entity(tableName = "templateChildes")
class TemplateChildes {
    @PrimaryKey
    var id: Int = 0
    /**
     * A plain column: Room enforces no link to another table.
     */
    var parentId: Int = 0
    var serverId: Int = 0
    var type: String = ""
    var name: String = ""
    var title: String = ""
    var value: String = ""
    var event: String = ""
    var eventData: String = ""
    var templateData: String = ""
    var keyReference: String = ""
    var width: Int = 0
    var height: Int = 0
    var marginLeft: Int = 0
    var marginTop: Int = 0
    var showMode: String = ""
    var align: String = ""
    var fontFamily: String = ""
    var fontSize: Int = 0
    var color: String = ""
    var isUnderBg: Boolean = false
}
