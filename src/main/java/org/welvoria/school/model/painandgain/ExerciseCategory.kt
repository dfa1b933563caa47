/*
 * One exercise category row in exercise_category, keyed by categoryId.
 */
package org.welvoria.school.model.painandgain

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "exercise_category")
class ExerciseCategory {
    @PrimaryKey
    var categoryId: Int = 0
    var title: String = ""
}
