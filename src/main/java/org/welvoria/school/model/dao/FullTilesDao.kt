/*
 * Reads and writes the tiles table by serverId or parentId. A tile counts as bookmarked only while
 * a bookmark_tiles row carries its id, and as liked while its liked column is 1.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.FullTiles

/** The tiles of all pages, their social counts, and bookmarks. */
@Dao
interface FullTilesDao {
    /**
     * REPLACE overwrites a stored tile with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTiles(tiles: List<FullTiles>)

    /**
     * Null when no tile has that serverId.
     */
    @Query("SELECT * FROM tiles WHERE serverId = :id")
    suspend fun get(id: Int): FullTiles?

    @Query("SELECT * FROM tiles WHERE serverId = :id")
    suspend fun getTile(id: Int): FullTiles

    /**
     * Emits again whenever the tiles table changes.
     */
    @Query("SELECT * FROM tiles WHERE serverId = :id")
    fun getTileInfo(id: Int): LiveData<FullTiles>

    /**
     * Children of one parent, sorted by their order column; the name is back-quoted because ORDER
     * is an SQL keyword.
     */
    @Query("SELECT * FROM tiles WHERE parentId = :parentId ORDER BY `order`")
    suspend fun getTilesByParentId(parentId: Int): List<FullTiles>

    /** Tiles whose lower-cased title matches the pattern, e.g. "%word%". */
    @Query("SELECT * FROM tiles WHERE lower(title) LIKE :query")
    fun filter(query: String): List<FullTiles>

    @Update
    suspend fun updateTileInfo(tile: FullTiles)

    /**
     * Changes only the four social columns and leaves the rest of the row as it is; not suspend,
     * so it runs on the calling thread.
     */
    @Query("UPDATE tiles SET liked = :isLiked, likeCount = :likeCount, cmCount = :commentCount, viewCount = :viewedCount WHERE serverId = :tileId")
    fun updateTileSocialInfo(isLiked: Boolean, likeCount: Int, commentCount: Int, viewedCount: Int, tileId: Int)

    @Query("DELETE FROM tiles")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: BookmarkTiles)

    @Delete
    suspend fun deleteBookmark(bookmark: BookmarkTiles)

    @Query("SELECT * FROM tiles WHERE liked = 1")
    suspend fun getLikedTiles(): List<FullTiles>

    /**
     * The inner join leaves out tiles that have no bookmark row.
     */
    @Query("SELECT tiles.* FROM tiles INNER JOIN bookmark_tiles ON tiles.serverId = bookmark_tiles.server_Id")
    suspend fun getBookmarkedTiles(): List<FullTiles>

    @Query("SELECT * FROM bookmark_tiles WHERE server_Id = :id")
    suspend fun getBookmarkByID(id: Int): BookmarkTiles?
}
