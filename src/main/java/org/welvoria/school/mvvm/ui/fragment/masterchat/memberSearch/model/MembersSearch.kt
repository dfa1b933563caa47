/*
 * Represents one member search result as a Room entity keyed by user id, which Gson fills from the
 * JSON field "id". It can also travel in a Parcel. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity
data class MembersSearch(
    @PrimaryKey
    @SerializedName("id")
    var appUserId: Int = 0,
    var firstName: String = "",
    var lastName: String = "",
    var pic: String = "",
    var mobile: String = "",
    var isOnline: Boolean = false,
    var lastInteractTime: String = ""
) : Parcelable {
    /**
     * Reads fields in the same order as writeToParcel; a null string read from the parcel throws
     * here because of the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(appUserId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(pic)
        parcel.writeString(mobile)
        // Stores the boolean as 1 or 0; the constructor turns any nonzero int back into true.
        parcel.writeInt(if (isOnline) 1 else 0)
        parcel.writeString(lastInteractTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances through the static CREATOR field, which this named companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<MembersSearch> {
        override fun createFromParcel(parcel: Parcel): MembersSearch {
            return MembersSearch(parcel)
        }

        override fun newArray(size: Int): Array<MembersSearch?> {
            return arrayOfNulls(size)
        }
    }
}
