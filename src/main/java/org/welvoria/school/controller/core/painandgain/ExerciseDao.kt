/*
 * Room queries for stored exercise categories and exercises. Both inserts use REPLACE, so saving a
 * list again overwrites rows with the same primary key instead of failing.
 */
package org.welvoria.school.controller.core.painandgain

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.painandgain.ExerciseCategory
import org.welvoria.school.model.painandgain.ExerciseInfo

@Dao
interface ExerciseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExerciseCategories(categories: List<ExerciseCategory>)

    @Query("SELECT * FROM exercise_category")
    suspend fun getExerciseCategories(): List<ExerciseCategory>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExercises(exercises: List<ExerciseInfo>)

    /**
     * Returns an empty list when the category has no exercises.
     */
    @Query("SELECT * FROM exercise_info WHERE categoryId = :categoryId")
    suspend fun getExercisesByCat(categoryId: Int): List<ExerciseInfo>
}
