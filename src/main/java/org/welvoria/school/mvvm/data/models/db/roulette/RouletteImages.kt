package org.welvoria.school.mvvm.data.models.db.roulette

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An image answer of a roulette question; selected once it has been tapped. */
@Entity(tableName = "roulette_images")
class RouletteImages {
    @PrimaryKey
    var id: Int = 0
    var imageId: Int = 0
    var imageUrl: String? = null
    var questionId: Int = 0
    var tileId: Int = 0
    var selected: Boolean = false
}
