/*
 * Saves a rate by rateId and lets a screen observe it.
 */
package org.welvoria.school.mvvm.data.models.db.rate

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.mvvm.data.models.local.rate.Rate

@Dao
interface RateDao {
    /**
     * Overwrites an existing rate with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRate(rate: Rate)

    @Query("SELECT * FROM rate WHERE rateId = :rateId")
    fun getRateInfo(rateId: String): LiveData<Rate>
}
