/*
 * Caches an external file's social counts by link: screens observe findFileInfo, whole rows go in
 * through insertOrUpdate, and the update query changes only the counts.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.exfile.ExFileInfo

@Dao
interface ExFileInfoDao {
    /**
     * LiveData emits again whenever ex_file_info changes.
     */
    @Query("SELECT * FROM ex_file_info WHERE fileLink = :link")
    fun findFileInfo(link: String): LiveData<ExFileInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(exFileInfo: ExFileInfo)

    /**
     * Null when the link has no row.
     */
    @Query("SELECT * FROM ex_file_info WHERE fileLink = :link")
    suspend fun getExFileInfoByLink(link: String): ExFileInfo?

    @Query("UPDATE ex_file_info SET commentCount = :commentCount, viewedCount = :viewedCount, likeCount = :likeCount, isLiked = :isLiked WHERE fileLink = :link")
    suspend fun updateExFileInfoByLink(commentCount: Int, viewedCount: Int, likeCount: Int, isLiked: Boolean, link: String)
}
