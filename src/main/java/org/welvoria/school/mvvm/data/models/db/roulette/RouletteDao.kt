/*
 * Stores roulette questions and images for each tile and tracks which images were selected.
 */
package org.welvoria.school.mvvm.data.models.db.roulette

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface RouletteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRouletteQuestions(questions: List<RouletteQuestionsTb>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRouletteImages(images: List<RouletteImages>)

    /**
     * Of the ids given, returns only those marked selected; ids with no row are skipped.
     */
    @Query("SELECT id FROM roulette_images WHERE selected = 1 AND id IN (:ids)")
    suspend fun getSelectedRouletteImageIds(ids: List<Int>): List<Int>

    /**
     * The relation loads the images in a second query; the transaction keeps both reads
     * consistent.
     */
    @Transaction
    @Query("SELECT * FROM roulette_questions WHERE tileId = :tileId")
    suspend fun getRouletteQuestionAndImages(tileId: Int): List<RouletteQuestionAndImages>

    /**
     * Matches by the primary key id and rewrites the whole row.
     */
    @Update
    suspend fun updateSelectedRouletteImage(image: RouletteImages)
}
