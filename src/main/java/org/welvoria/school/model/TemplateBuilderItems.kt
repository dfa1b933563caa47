package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An item of a built template; nothing stores one yet. */
@Entity(tableName = "template_builder_items")
class TemplateBuilderItems {
    @PrimaryKey
    var id: Int = 0
}
