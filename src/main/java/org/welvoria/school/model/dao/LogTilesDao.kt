/*
 * Holds tile log rows; delete removes only the rows passed in, matched by primary key.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import org.welvoria.school.model.LogTiles

@Dao
interface LogTilesDao {
    /**
     * The default conflict strategy aborts on a duplicate key.
     */
    @Insert
    suspend fun insert(log: LogTiles)

    @Query("SELECT * FROM log_tiles")
    suspend fun getAll(): List<LogTiles>

    @Delete
    suspend fun delete(logs: List<LogTiles>)
}
