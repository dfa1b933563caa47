/*
 * Keeps the login info; getLoginInfo returns the first row, or null when there is none.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.LoginInfo

@Dao
interface LoginInfoDao {
    /**
     * Overwrites a row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(loginInfo: LoginInfo)

    @Query("SELECT * FROM login_info LIMIT 1")
    suspend fun getLoginInfo(): LoginInfo?
}
