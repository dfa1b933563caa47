/*
 * Holds Gson-mapped profile form settings that can also be passed through Android Parcels.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order: two
 * strings, an int, then a length-prefixed int list.
 */
package org.welvoria.school.mvvm.data.models.local.profile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProfileAdditional(
    @SerializedName("ProfileFormId") var profileFormId: String = "",
    @SerializedName("ProfileElId") var profileElId: String = "",
    @SerializedName("ProfileShowType") var profileShowType: Int = 0,
    @SerializedName("IgnoreElementIds") var ignoreElementIds: List<Int> = mutableListOf()
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(profileFormId)
            writeString(profileElId)
            writeInt(profileShowType)
            // The length prefix tells the reader how many ints follow, so [3, 7] is written as 2,
            // 3, 7.
            writeInt(ignoreElementIds.size)
            ignoreElementIds.forEach { writeInt(it) }
        }
    }

    companion object CREATOR : Parcelable.Creator<ProfileAdditional> {
        override fun createFromParcel(parcel: Parcel): ProfileAdditional {
            with(parcel) {
                // The non-null assertion throws if a null string was written in this slot.
                val profileFormId = readString()!!
                val profileElId = readString()!!
                val profileShowType = readInt()
                val size_IgnoreElementIds = readInt()
                val ignoreElIds = mutableListOf<Int>()
                // Reads exactly the count written by writeToParcel, and a count of zero gives an
                // empty list.
                for (i in 0 until size_IgnoreElementIds)
                    ignoreElIds.add(readInt())
                return ProfileAdditional(profileFormId, profileElId,profileShowType, ignoreElIds)
            }
        }

        override fun newArray(size: Int): Array<ProfileAdditional?> {
            return arrayOfNulls(size)
        }
    }
}
