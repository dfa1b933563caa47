package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A side-menu entry from the "menus" JSON. */
@Entity(tableName = "drawer")
class Drawer {
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
    var title: String? = null
    var event: String? = null
    var eventData: String? = null
}
