/*
 * Parcelable pair of a key and a value; writeToParcel and CREATOR both use the order key, then
 * value.
 */
package org.welvoria.school.mvvm.data.models.local

import android.os.Parcel
import android.os.Parcelable

/** A key with its value, as forms and chat answers carry them. */
data class KeyValue(val key: String = "", var value: String = "") : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<KeyValue> {
            // Reads key then value to match writeToParcel's order; a null string read back becomes
            // empty, so both fields stay non-null.
            override fun createFromParcel(parcel: Parcel) = KeyValue(parcel.readString() ?: "", parcel.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<KeyValue>(size)
        }
    }
}
