package org.welvoria.school.mvvm.data.models.db.events

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * eventName is not unique here; upsertAppEvent keeps one row per name.
 */
@Entity(tableName = "app_events")
data class AppEvents(

        @PrimaryKey(autoGenerate = true) val id: Int = 0,
        val eventName: String = "",
        val eventData: String = ""

)
