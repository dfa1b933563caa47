package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The app version the stored data was synced with. */
@Entity(tableName = "app_version")
class AppVersionEntity {
    @PrimaryKey
    var id: Int = 0
    var appVersion: String = ""
}
