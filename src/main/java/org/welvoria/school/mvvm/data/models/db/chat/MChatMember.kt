/*
 * Room entity for table mchat_member, also Parcelable so a whole member can be passed between
 * Android components, holding name, picture, online flag and mChatId per row.
 */
package org.welvoria.school.mvvm.data.models.db.chat

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * The mMobile property is stored in the column named mobile.
 */
@Parcelize
@Entity(tableName = "mchat_member")
class MChatMember(
        @PrimaryKey(autoGenerate = true) var id: Int = 0,
        var firstName: String = "",
        var lastName: String = "",
        var pic: String = "",
        var isOnline: Boolean? = false,
        var mChatId: Int = 0,
        @ColumnInfo(name = "mobile") var mMobile: String = ""
) : Parcelable
