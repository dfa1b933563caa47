package org.welvoria.school.model.painandgain

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The user's body profile; one row. */
@Entity(tableName = "pain_profile")
class PainProfile {
    @PrimaryKey
    var id: Int = 1
    var gender: Int = 0
}
