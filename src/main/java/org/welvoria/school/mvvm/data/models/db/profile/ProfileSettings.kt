/*
 * Room entity for the profile_settings row that can also be passed between Android components as a
 * Parcelable, with writing and reading done by hand.
 */
package org.welvoria.school.mvvm.data.models.db.profile

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "profile_settings")
data class ProfileSettings(

    @PrimaryKey
    var id: Int = 0,

    var showVideoCallIcon: Boolean = true,

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel, which reads id first and then the flag as 1 or
     * 0; a new field needs the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(if (showVideoCallIcon) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileSettings> {
            override fun createFromParcel(source: Parcel): ProfileSettings {
                return ProfileSettings(
                    source.readInt(),
                    source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ProfileSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
