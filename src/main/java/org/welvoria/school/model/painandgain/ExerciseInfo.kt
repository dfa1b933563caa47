package org.welvoria.school.model.painandgain

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/** One exercise of the downloaded exercise data (a row {Id, title, categoryId}). */
@Entity(tableName = "exercise_info")
class ExerciseInfo {
    @PrimaryKey
    @SerializedName("Id")
    var id: Int = 0
    var categoryId: Int = 0
    var title: String = ""
}
