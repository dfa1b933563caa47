/*
 * Describes a request with an address, a method that defaults to POST, a single-item flag, a
 * key/value payload, a message and a removeObject flag, and Gson maps it to JSON. writeToParcel
 * and the Parcel constructor must keep the same field order, with the payload written as a count
 * followed by each item.
 */
package org.welvoria.school.mvvm.data.models.local.eventdata

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.welvoria.school.mvvm.data.models.local.KeyValue
import org.welvoria.school.mvvm.data.models.local.enums.ApiMethod

data class RequestEventData(
    @SerializedName("apiAddress")
    var apiAddress: String = "",
    @SerializedName("apiMethod")
    var apiMethod: String = ApiMethod.POST.value,
    @SerializedName("isSingle")
    var isSingle: Boolean = false,
    @SerializedName("data")
    var data: MutableList<KeyValue> = mutableListOf(),
    @SerializedName("msg")
    var msg: String = "",
    @SerializedName("removeObject")
    var removeObject:Boolean = false
) : Parcelable {
    /**
     * Reads the fields in write order, and each !! throws if a string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        // Item count followed by the items, without per-item markers
        MutableList(parcel.readInt()) { KeyValue.CREATOR.createFromParcel(parcel) as KeyValue },
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiAddress)
        parcel.writeString(apiMethod)
        parcel.writeInt(if (isSingle) 1 else 0)
        parcel.writeInt(data.size)
        for (value in data) {
            // Items are written back to back with no null marker, so every element must be
            // non-null. The reader calls createFromParcel exactly data.size times, so two items
            // give a count of 2 followed by two KeyValue blocks.
            value.writeToParcel(parcel, 0)
        }
        parcel.writeString(msg)
        parcel.writeInt(if (removeObject) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestEventData> {
        override fun createFromParcel(parcel: Parcel): RequestEventData {
            return RequestEventData(parcel)
        }

        override fun newArray(size: Int): Array<RequestEventData?> {
            return arrayOfNulls(size)
        }
    }
}
