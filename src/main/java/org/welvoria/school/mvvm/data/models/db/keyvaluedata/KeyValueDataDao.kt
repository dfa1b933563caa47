/*
 * Room DAO for key_value_table whose lookups and updates match keyData with LIKE, so wildcards and
 * ASCII case affect which rows match. upsertKeyValueData reads the key first, then inserts a new
 * row or updates valueData, within one transaction.
 */
package org.welvoria.school.mvvm.data.models.db.keyvaluedata

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface KeyValueDataDao {

    /**
     * While observed, Room re-runs this query and emits again whenever key_value_table changes.
     */
    @Query("SELECT * FROM key_value_table WHERE keyData LIKE :key")
    fun getKeyValueLiveData(key: String): LiveData<KeyValueData>

    @Query("SELECT * FROM key_value_table WHERE keyData LIKE :keyData")
    suspend fun getKeyValueData(keyData: String): KeyValueData?

    @Query("UPDATE key_value_table SET valueData=:valueData WHERE keyData LIKE :keyData")
    suspend fun updateKeyValueData(keyData: String, valueData: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKeyValueData(keyValueData: KeyValueData)

    @Transaction
    suspend fun upsertKeyValueData(keyValueData: KeyValueData) {
        val _keyData = getKeyValueData(keyValueData.keyData)
        when (_keyData) {
            // Insert only when no row matched; the update path keeps existing ids and changes
            // every matching row.
            null -> insertKeyValueData(keyValueData)
            else -> updateKeyValueData(keyValueData.keyData, keyValueData.valueData)
        }

    }
}
