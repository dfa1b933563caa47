package org.welvoria.school.mvvm.data.models.db.roulette

import androidx.room.Embedded
import androidx.room.Relation

/** A roulette question with its images. */
class RouletteQuestionAndImages(
    @Embedded val question: RouletteQuestionsTb,
    @Relation(parentColumn = "id", entityColumn = "questionId") val images: List<RouletteImages>
)
