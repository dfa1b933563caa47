/*
 * Carries a WebRTC call's display name, profile picture, sender and receiver ids, room, and end
 * date and time between Android components as a Parcel. Creator reads the seven strings back in
 * exactly the order writeToParcel writes them, so adding or reordering a field means changing both
 * in step.
 */
package org.welvoria.school.mvvm.data.models.local.webrtc

import android.os.Parcel
import android.os.Parcelable

data class WebRTCCallData(
    var fullName: String = "",
    var profilePic: String = "",
    var senderId: String = "",
    var receiverId: String = "",
    var roomName: String = "",
    var endCallDate: String = "",
    var endCallTime: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebRTCCallData> = Creator()
    }

    class Creator : Parcelable.Creator<WebRTCCallData> {
        override fun createFromParcel(parcel: Parcel): WebRTCCallData {
            // Each read uses !!, so a null string in the parcel throws rather than becoming an
            // empty field.
            return WebRTCCallData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<WebRTCCallData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.fullName)
        parcel.writeString(this.profilePic)
        parcel.writeString(this.senderId)
        parcel.writeString(this.receiverId)
        parcel.writeString(this.roomName)
        parcel.writeString(this.endCallDate)
        parcel.writeString(this.endCallTime)
    }

    override fun describeContents(): Int {
        return 0
    }
}
