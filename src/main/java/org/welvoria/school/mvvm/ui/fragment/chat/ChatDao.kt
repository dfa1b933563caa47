/*
 * Room access to the chat_entries table: a list insert that replaces rows with equal ids, and a
 * read of every row.
 */
package org.welvoria.school.mvvm.ui.fragment.chat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertListChatEntry(chatEntries: List<ChatEntry>)

    @Query("SELECT * FROM chat_entries")
    suspend fun getChatEntries(): List<ChatEntry>
}
