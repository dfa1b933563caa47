package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The user's wallet; nothing stores one yet. */
@Entity(tableName = "wallet")
class Wallet {
    @PrimaryKey
    var id: Int = 0
}
