/*
 * Carries a call rating between Android components as a Parcel. writeToParcel and Creator must
 * keep the same field order: comment, roomName, then voteType.
 */
package org.welvoria.school.mvvm.data.models.local.rate

import android.os.Parcel
import android.os.Parcelable

data class CallRate(
    var comment: String = "",
    var roomName: String = "",
    var voteType: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallRate> = Creator()
    }

    class Creator : Parcelable.Creator<CallRate> {
        override fun createFromParcel(parcel: Parcel): CallRate {
            // Each string is read with !!, so a parcel holding a null string here throws instead
            // of building a CallRate.
            return CallRate(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CallRate?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.comment)
        parcel.writeString(this.roomName)
        parcel.writeInt(this.voteType)
    }

    override fun describeContents(): Int {
        return 0
    }
}
