/*
 * Room database holding the pain profile, the exercise categories and the exercises, with one DAO
 * exposed for the profile and one for exercises.
 */
package org.welvoria.school.controller.core.painandgain

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import org.welvoria.school.model.painandgain.ExerciseCategory
import org.welvoria.school.model.painandgain.ExerciseInfo
import org.welvoria.school.model.painandgain.PainProfile
import org.welvoria.school.mvvm.data.models.constants.PAIN_AND_GAIN_DATABASE_NAME

/** The fitness (pain and gain) data's own database. */
@Database(entities = [PainProfile::class, ExerciseCategory::class, ExerciseInfo::class], version = 2, exportSchema = false)
abstract class PainAndGainDatabase : RoomDatabase() {
    abstract val painProfileDao: PainProfileDao
    abstract val exerciseDao: ExerciseDao

    companion object {
        /**
         * Every call builds a new database object. After a schema version change with no
         * migration, fallbackToDestructiveMigration drops and recreates the tables, so all stored
         * fitness data is lost.
         */
        fun instance(context: Context): PainAndGainDatabase =
            Room.databaseBuilder(context, PainAndGainDatabase::class.java, PAIN_AND_GAIN_DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build()
    }
}
