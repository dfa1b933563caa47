/*
 * Stores member search results in the MembersSearch table and reads them back: all rows, one row
 * by appUserId, or rows filtered by text. The plain inserts overwrite whole rows. The two
 * transactional helpers read the stored row first, so lastInteractTime survives a list refresh or
 * is the only field that changes.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import org.welvoria.school.mvvm.ui.fragment.masterchat.AllMember
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch

/**
 * Search results are cached in MembersSearch. Inserts replace any existing row with the same
 * key.
 */
@Dao
interface MemberSearchDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSearchMembers(members: List<MembersSearch>)


     @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSearchMembers(members: MembersSearch)

    @Delete
    suspend fun deleteSearchMembers(members: List<MembersSearch>)

    @Delete
    suspend fun deleteSearchMember(members: MembersSearch)

    /**
     * This matches the search text as a substring of any of three columns. A % or _ typed by the
     * user also acts as a LIKE wildcard.
     */
    @Query(
        "SELECT * FROM MembersSearch " +
                "WHERE firstName LIKE '%' || :searchTxt || '%' " +
                "OR lastName LIKE '%' || :searchTxt || '%' " +
                "OR mobile LIKE '%' || :searchTxt || '%'"
    )
    suspend fun getFilteredSearchMembers(searchTxt: String): List<MembersSearch>


    @Query("SELECT * FROM MembersSearch")
    suspend fun getAllSearchMembers(): List<MembersSearch>

    @Query("select * from MembersSearch where appUserId is  :cId")
    suspend fun getSearchMember(cId: Int): MembersSearch?

    @Transaction
    suspend fun insertSearchMembersTr(members: List<MembersSearch>) {
        // All rows are handled one at a time inside one transaction, so a failure part way through
        // rolls back the rows already written.
        for (i in members) {
            // Incoming rows carry fresh data, but the stored lastInteractTime wins. If row 7 holds
            // time T, a new row 7 is written with T. A new appUserId keeps whatever
            // lastInteractTime the incoming object has.
            val oldOne = getSearchMember(i.appUserId)
            if (oldOne != null) {
                i.lastInteractTime = oldOne.lastInteractTime
            }
            insertSearchMembers(i)
        }


    }

    @Transaction
    suspend fun insertSearchMembersTr(member: AllMember,time: String) {

            // Only a member that is already cached is touched. When member.id has no row, nothing
            // is inserted and the time is dropped.
            val oldOne = getSearchMember(member.id)
            if (oldOne != null) {
                oldOne.lastInteractTime = time
            insertSearchMembers(oldOne)
        }

    }
}
