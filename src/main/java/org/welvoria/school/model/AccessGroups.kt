package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An access group the user may act in; isSelected is 1 for the chosen one. */
@Entity(tableName = "access_groups")
class AccessGroups {
    @PrimaryKey
    var accessId: Int = 0
    var title: String = ""
    @JvmField
    var isSelected: Int = 0

    var selected: Int
        get() = isSelected
        set(value) { isSelected = value }
}
