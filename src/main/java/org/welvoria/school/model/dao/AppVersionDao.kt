/*
 * Room DAO that stores an app_version row, replacing any row with the same id. It reads one back
 * by id, 1 by default, or returns null if there is none.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.AppVersionEntity

@Dao
interface AppVersionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(appVersion: AppVersionEntity)

    @Query("SELECT * FROM app_version WHERE id = :id")
    suspend fun getAppVersion(id: Int = 1): AppVersionEntity?
}
