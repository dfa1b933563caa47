package org.welvoria.school.mvvm.data.models.local.profile

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** The signed-in user; one row. The user id is kept in the phone column. */
@Entity(tableName = "profile")
data class Profile(
    var fname: String = "",
    var lname: String = "",
    @ColumnInfo(name = "profilePicUrl") var pic: String = "",
    var score: Int = 0,
    @ColumnInfo(name = "phone") var userId: String = "0",
    var appUserId: Int? = 0,
    var serverDeviceId: Int? = 0,
    @PrimaryKey var id: Int = 1
)
