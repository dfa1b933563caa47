/*
 * Room maps each call_history table row to this class, and an id of 0 lets the database assign a
 * new key on insert.
 */
package org.welvoria.school.mvvm.data.models.db.webrtc

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "call_history")
data class CallHistory(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var roomName: String = "",
    var status: Int = 0,
    var fullName: String = "",
    var userId: Int = 0,
    var pic: String = "",
    var date: String = "",
    var time: String = "",
    var localDate: String = ""
)
