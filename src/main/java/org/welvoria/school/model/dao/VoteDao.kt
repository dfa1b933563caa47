/*
 * Remembers the vote chosen for each election and tags pair.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.vote.VoteItem

@Dao
interface VoteDao {
    /**
     * Null if none; insertVote overwrites the row with the same electionId and tags pair.
     */
    @Query("SELECT * FROM vote WHERE electionId = :parentId AND tags = :tags")
    suspend fun getVote(parentId: Int, tags: String): VoteItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVote(vote: VoteItem)
}
