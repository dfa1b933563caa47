/*
 * Room DAO over access_groups: it lists every group, finds the first row with a given isSelected
 * value, and swaps the whole table for a new list.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.AccessGroups

@Dao
interface AccessGroupDao {
    @Query("SELECT * FROM access_groups")
    suspend fun getAll(): List<AccessGroups>

    @Query("SELECT * FROM access_groups WHERE isSelected = :selected LIMIT 1")
    suspend fun getChecked(selected: Int = 1): AccessGroups?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(groups: List<AccessGroups>)

    @Query("DELETE FROM access_groups")
    suspend fun deleteAll()

    /**
     * One transaction, so a failed insert rolls back the delete instead of leaving the table
     * empty.
     */
    @Transaction
    suspend fun deleteAndInsert(groups: List<AccessGroups>) {
        deleteAll()
        insertAll(groups)
    }
}
