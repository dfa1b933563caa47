/*
 * Stores roulette slices; Room assigns an id on insert while id is still null.
 */
package org.welvoria.school.model.roll

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One slice of a roulette. */
@Entity(tableName = "roulette_item")
class RouletteItem {
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
    var title: String? = null
    var value: String? = null
}
