package org.welvoria.school.controller.core.painandgain

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.painandgain.PainProfile

@Dao
interface PainProfileDao {
    @Query("SELECT * FROM pain_profile LIMIT 1")
    suspend fun getPainProfile(): PainProfile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPainProfile(profile: PainProfile)

    @Query("UPDATE pain_profile SET gender = :gender")
    suspend fun updateGender(gender: Int)

    /** Sets the gender of the stored profile, or stores the given one when there is none. */
    @Transaction
    suspend fun updateGenderPainProfile(profile: PainProfile) {
        if (getPainProfile() == null) insertPainProfile(profile) else updateGender(profile.gender)
    }
}
