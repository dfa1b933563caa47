/*
 * Holds a set of string settings, mostly field names for date and time parts plus two numeric
 * values kept as text, and lets them pass between Android components as a Parcelable.
 * writeToParcel writes the ten fields in declaration order, and the Parcel constructor reads them
 * back in that same order, so any field change must update both together.
 */
package org.welvoria.school.mvvm.data.models.db.settings

import android.os.Parcel
import android.os.Parcelable

data class SettingsExtraData(
    var worldClockApi: String = "https://script.googleusercontent.com/macros/echo?user_content_key=YOUR_USER_CONTENT_KEY&lib=YOUR_SCRIPT_LIBRARY_ID",
    var yearEl: String = "year",
    var monthEl: String = "month",
    var dayEl: String = "day",
    var hoursEl: String = "hours",
    var minutesEl: String = "minutes",
    var secondsEl: String = "seconds",
    var millisEle: String = "millis",
    var plusView:String = "0",
    var plusLike:String = "0"
):Parcelable {
    /**
     * The !! on each read throws if a string comes back null, so this only works on a parcel that
     * writeToParcel filled.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(worldClockApi)
        parcel.writeString(yearEl)
        parcel.writeString(monthEl)
        parcel.writeString(dayEl)
        parcel.writeString(hoursEl)
        parcel.writeString(minutesEl)
        parcel.writeString(secondsEl)
        parcel.writeString(millisEle)
        parcel.writeString(plusView)
        parcel.writeString(plusLike)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this creator by the CREATOR name when it rebuilds the object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SettingsExtraData> {
        override fun createFromParcel(parcel: Parcel): SettingsExtraData {
            return SettingsExtraData(parcel)
        }

        override fun newArray(size: Int): Array<SettingsExtraData?> {
            return arrayOfNulls(size)
        }
    }
}
