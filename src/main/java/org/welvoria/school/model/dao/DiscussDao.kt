/*
 * Keeps a group chat's ids in group_chat_ids, found by groupKey.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.mvvm.data.models.local.discusscomment.GroupChatIDs

@Dao
interface DiscussDao {
    /**
     * REPLACE overwrites a stored row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroupChatId(groupChatIDs: GroupChatIDs)

    /**
     * Null when no row matches.
     */
    @Query("SELECT * FROM group_chat_ids WHERE groupKey = :chatKey")
    suspend fun getGroupChatId(chatKey: String): GroupChatIDs?
}
