/*
 * Room access to the call_history table: rows are looked up and updated by room name, and a live
 * list feeds the history display.
 */
package org.welvoria.school.mvvm.data.models.db.webrtc

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CallHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCallHistory(callHistory: CallHistory)

    /**
     * LIMIT 1 returns a single row even if several share the room name, and null when none does.
     */
    @Query("SELECT * FROM call_history WHERE roomName = :roomName LIMIT 1")
    suspend fun getCallHistoryByRoomName(roomName: String): CallHistory?

    @Query("UPDATE call_history SET status = :status, date = :date, time = :time WHERE roomName = :roomName")
    suspend fun updateCallHistoryByRoomName(status: Int, date: String, time: String, roomName: String)

    @Delete
    suspend fun deleteCallHistory(callHistory: CallHistory)

    /**
     * Sorted by id descending, so the highest id comes first; Room emits again whenever the table
     * changes.
     */
    @Query("SELECT * FROM call_history ORDER BY id DESC")
    fun getAllCallHistory(): LiveData<List<CallHistory>>
}
