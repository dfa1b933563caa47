/*
 * Parcelable request carrying an app user id and a mobile number.
 */
package org.welvoria.school.mvvm.data.models.requests.chat

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CreateListChatReq(
    var appuserId: Int = 0,
    var mobile: String = ""
) : Parcelable
