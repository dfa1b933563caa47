/*
 * Room DAO for the single settings row and the drawer menu entries. Settings are read once or
 * observed as LiveData, and replaced by clearing the table and then inserting inside one
 * transaction. Drawers follow the same replace pattern. The drawer entries split by event: rows
 * equal to SHOPPING form the shop menu, and every other row, including one with a null event,
 * forms the retail menu.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.Drawer
import org.welvoria.school.mvvm.data.models.constants.SHOPPING
import org.welvoria.school.mvvm.data.models.db.settings.Settings

/** App settings and side-menu entries from the global sync. */
@Dao
interface AppDetailsDao {
    @Query("SELECT * FROM settings LIMIT 1")
    suspend fun getSettings(): Settings?

    @Query("SELECT * FROM settings LIMIT 1")
    fun getLiveSettings(): LiveData<Settings?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSettings(settings: Settings)

    @Query("DELETE FROM settings")
    suspend fun deleteSettings()

    @Transaction
    suspend fun deleteAndInsertSettings(settings: Settings) {
        deleteSettings()
        insertSettings(settings)
    }

    @Query("SELECT * FROM drawer WHERE event = :event")
    suspend fun getShopDrawer(event: String = SHOPPING): List<Drawer>

    /**
     * SQL's != yields null for a null event, so the IS NULL test is needed to keep such rows;
     * together with getShopDrawer, each row lands in exactly one list.
     */
    @Query("SELECT * FROM drawer WHERE event IS NULL OR event != :event")
    suspend fun getRetailsDrawer(event: String = SHOPPING): List<Drawer>

    @Query("SELECT * FROM drawer")
    fun getLiveDrawersData(): LiveData<List<Drawer>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDrawers(drawers: List<Drawer>)

    @Query("DELETE FROM drawer")
    suspend fun deleteDrawers()

    @Transaction
    suspend fun deleteAndInsertDrawers(drawers: List<Drawer>) {
        deleteDrawers()
        insertDrawers(drawers)
    }

    /** Tables that an extracted base-data file created (named with the database's "cp" prefix). */
    @Query("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE :prefix")
    fun readCpBaseTables(prefix: String = "cp%"): List<String>
}
