/*
 * Parcelable id and value pair for one form field property; writeToParcel and CREATOR both keep
 * the order id, then value.
 */
package org.welvoria.school.mvvm.data.models.local.formmaker

import android.os.Parcel
import android.os.Parcelable

/** One property of a form field. */
data class PropIdValue(var id: String = "", var value: String = "") : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(value)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PropIdValue> {
            // A null string read from the parcel becomes empty, so both fields stay non-null.
            override fun createFromParcel(parcel: Parcel) = PropIdValue(parcel.readString() ?: "", parcel.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<PropIdValue>(size)
        }
    }
}
