/*
 * Describes a call's sender, receiver, room and status for Gson, which maps each field to the
 * conrout_ JSON key named in its annotation.
 */
package org.welvoria.school.mvvm.data.models.local.webrtc

import com.google.gson.annotations.SerializedName

data class CallStatusInfo(
    @SerializedName("conrout_SenderId")
    var callSenderId: Int = 0,
    @SerializedName("conrout_ReciverId")
    var callReceiverId: Int = 0,
    @SerializedName("conrout_RoomName")
    var callRoomName: String = "",
    @SerializedName("conrout_Status")
    var callStatus: Int = 0
)
