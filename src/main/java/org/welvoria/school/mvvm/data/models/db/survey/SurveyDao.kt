/*
 * Room access to survey rows: saving replaces any row with the same id, and reading by id gives
 * null when none is stored.
 */
package org.welvoria.school.mvvm.data.models.db.survey

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.mvvm.data.models.local.survey.Survey

@Dao
interface SurveyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateSurvey(survey: Survey)

    @Query("SELECT * FROM survey WHERE id = :id")
    suspend fun getSurvey(id: Int): Survey?
}
