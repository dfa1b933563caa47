package org.welvoria.school.mvvm.data.models.db.roulette

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A question of a multi roulette tile. */
@Entity(tableName = "roulette_questions")
class RouletteQuestionsTb {
    @PrimaryKey
    var id: Int = 0
    var tileId: Int = 0
    var title: String? = null
}
