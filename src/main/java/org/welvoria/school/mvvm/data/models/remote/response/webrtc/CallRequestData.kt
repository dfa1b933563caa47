/*
 * Call details that Parcelize makes Parcelable, so they can travel in a Bundle or Intent.
 */
package org.welvoria.school.mvvm.data.models.remote.response.webrtc

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Kotlin callers get these defaults: an empty roomName, deviceNumbers of 1 and status of 5.
 */
@Parcelize
data class CallRequestData(var roomName: String = "", var profilePic: String? = "", var fullName: String? = "", var deviceNumbers: Int = 1, var status: Int = 5) :
    Parcelable
