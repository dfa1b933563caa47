package org.welvoria.school.model.themeBuilder

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A card template from the global sync: background and how its children are placed. */
@Entity(tableName = "template")
class Template {
    @PrimaryKey
    var id: Int = 0
    var bg: String = ""
    var positionMode: String = ""
    var width: Int = 0
    var height: Int = 0
}
