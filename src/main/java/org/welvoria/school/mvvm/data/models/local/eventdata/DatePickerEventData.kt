/*
 * Parcelable date picker settings: a key, font, size, colour and a loadPrev flag, each with a
 * default value.
 */
package org.welvoria.school.mvvm.data.models.local.eventdata

import android.os.Parcel
import android.os.Parcelable

import org.welvoria.school.model.enums.FontFamily

data class DatePickerEventData(
    var key: String = "templateDateKey",
    var font: String = FontFamily.SANS.value,
    var fontSize: Int = 12,
    var fontColor: String = "#424242",
    var loadPrev: Boolean = true
) : Parcelable {
    /**
     * Reads the fields in writeToParcel order, and the Boolean comes back from an int, so any
     * nonzero value reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(font)
        parcel.writeInt(fontSize)
        parcel.writeString(fontColor)
        // Written as 1 or 0 to match the int that the secondary constructor reads.
        parcel.writeInt(if (loadPrev) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks up this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DatePickerEventData> {
        override fun createFromParcel(parcel: Parcel): DatePickerEventData {
            return DatePickerEventData(parcel)
        }

        override fun newArray(size: Int): Array<DatePickerEventData?> {
            return arrayOfNulls(size)
        }
    }
}
