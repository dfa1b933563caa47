package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An item of a built form; nothing stores one yet. */
@Entity(tableName = "form_builder_items")
class FormBuilderItems {
    @PrimaryKey
    var id: Int = 0
}
