/*
 * Stores tile details in tile_details and reads them all back.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.TileDetails

@Dao
interface TileDetailsDao {
    /**
     * Not suspend, so it runs on the calling thread.
     */
    @Query("SELECT * FROM tile_details")
    fun findAll(): List<TileDetails>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(details: List<TileDetails>)
}
