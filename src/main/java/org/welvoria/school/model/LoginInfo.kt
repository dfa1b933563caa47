package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The phone number a login was made with and its state. */
@Entity(tableName = "login_info")
data class LoginInfo(@PrimaryKey var id: Int = 0, var mobile: String = "", var status: String = "")
