/*
 * Room DAO for app_events whose every query matches rows by eventName with LIKE, so % and _ in a
 * name act as wildcards and ASCII case is ignored. upsertAppEvent reads by name first, then
 * inserts or updates, all within one transaction.
 */
package org.welvoria.school.mvvm.data.models.db.events

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface AppEventsDao {

    @Query("SELECT * FROM app_events WHERE eventName LIKE :eventName")
    suspend fun selectAppEvent(eventName: String): AppEvents?

    @Query("UPDATE app_events SET eventData=:eventData WHERE eventName LIKE :eventName")
    suspend fun updateEvent(eventData: String, eventName: String)

    /**
     * Same SQL as selectAppEvent; if several rows match, Room returns the first.
     */
    @Query("SELECT * FROM app_events WHERE eventName LIKE :eventName")
    suspend fun getAppEvent(eventName: String): AppEvents?

    @Query("DELETE FROM app_events WHERE eventName LIKE :eventName")
    suspend fun clearAppEventTable(eventName: String)

    /**
     * An id of 0 lets Room generate a new one; a matching non-zero id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNewEvent(appEvents: AppEvents)

    @Transaction
    suspend fun upsertAppEvent(appEvents: AppEvents) {
        val _evt = selectAppEvent(appEvents.eventName)
        when (_evt) {
            // No matching row means insert; otherwise eventData is written to every row whose name
            // matches.
            null -> insertNewEvent(appEvents)
            else -> updateEvent(appEvents.eventData, appEvents.eventName)
        }
    }


}
