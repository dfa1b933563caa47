/*
 * Carries slider event settings between Android components by writing seven fields to a Parcel and
 * reading them back in the same order.
 */
package org.welvoria.school.mvvm.data.models.local

import android.os.Parcel
import android.os.Parcelable

data class OnlineSliderEventData(
    var method: String = "",
    var imageTitleEl: Int = 0,
    var imgEl: Int = 0,
    var type: Int = 0,
    var api: String = "",
    var clickEvent: String = "",
    var linkElement: String = ""
) : Parcelable {
    /**
     * Reads the fields in exactly the writeToParcel order, and each !! throws if a string comes
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(method)
        parcel.writeInt(imageTitleEl)
        parcel.writeInt(imgEl)
        parcel.writeInt(type)
        parcel.writeString(api)
        parcel.writeString(clickEvent)
        parcel.writeString(linkElement)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when it rebuilds instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OnlineSliderEventData> {
        override fun createFromParcel(parcel: Parcel): OnlineSliderEventData {
            return OnlineSliderEventData(parcel)
        }

        override fun newArray(size: Int): Array<OnlineSliderEventData?> {
            return arrayOfNulls(size)
        }
    }
}
