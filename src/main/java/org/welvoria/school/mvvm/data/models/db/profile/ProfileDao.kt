/*
 * Room data-access methods for the profile table and the single profile_settings row. The UPDATE
 * queries have no WHERE clause, so each one rewrites every stored profile row, and callers never
 * pass an id. getProfileSetting creates settings row 1 on first read, and upsertProfileSettings
 * reads through it before choosing update or insert.
 */
package org.welvoria.school.mvvm.data.models.db.profile

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import org.welvoria.school.mvvm.data.models.local.profile.Profile

@Dao
interface ProfileDao {

    /**
     * Room re-runs this query and emits again whenever the profile table changes; for a
     * single-object result it maps the first row, or null when the table is empty.
     */
    @get:Query("SELECT * FROM profile")
    val liveProfileData: LiveData<Profile>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDetails(profile: Profile)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAppDetails(profile: Profile)

    @Delete
    fun deleteAppDetails(profile: Profile)

    @Transaction
    @Query("SELECT * FROM profile")
    suspend fun getProfile(): Profile?

    @Query("SELECT * FROM profile")
    fun findAll(): List<Profile>

    /**
     * Adds to the stored value instead of setting it, e.g. a stored score of 10 with argument 5
     * becomes 15.
     */
    @Query("UPDATE profile SET score = score+:score")
    suspend fun updateProfileScore(score: Int)

    @Query("UPDATE profile SET fname = :fname, lname = :lname")
    suspend fun updateProfileInfo(fname: String, lname: String)

    /**
     * Writes the userId argument into the phone column.
     */
    @Query("UPDATE profile SET phone = :userId")
    suspend fun updateProfile(userId: Int)

    @Query("UPDATE profile SET fname = :fname, lname = :lname, profilePicUrl = :pic")
    suspend fun updateProfileInfo(fname: String, lname: String, pic: String)

    @Query("UPDATE profile SET serverDeviceId = :serverDeviceId")
    suspend fun updateServerDevice(serverDeviceId: Int)

    /**
     * The delete matches on the given profile's primary key, then the REPLACE insert writes it
     * back; the transaction makes both steps commit or roll back together.
     */
    @Transaction
    suspend fun insertAndUpdate(profile: Profile) {
        this.deleteAppDetails(profile)
        insertDetails(profile)
    }

    @Query("SELECT * FROM profile_settings WHERE id = 1 LIMIT 1")
    suspend fun selectProfileSetting(): ProfileSettings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfileSetting(profileSettings: ProfileSettings)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateProfileSettings(profileSettings: ProfileSettings)

    // Creates the default settings row when none is stored yet
    @Transaction
    suspend fun getProfileSetting(): ProfileSettings? {
        val profileSettings = selectProfileSetting()
        if (profileSettings != null) {
            return profileSettings
        } else {
            // ProfileSettings(1) keeps showVideoCallIcon at its default of true, and the id must
            // be 1 because selectProfileSetting reads only that row.
            insertProfileSetting(ProfileSettings(1))
            return selectProfileSetting()
        }
    }

    @Transaction
    suspend fun upsertProfileSettings(profileSettings: ProfileSettings) {
        val localProfileSettings = getProfileSetting()
        if (localProfileSettings != null) {
            updateProfileSettings(profileSettings)
        } else {
            insertProfileSetting(profileSettings)
        }
    }
}
