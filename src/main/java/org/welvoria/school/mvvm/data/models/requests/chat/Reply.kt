/*
 * Parcelable record of a reply's content, a name and a message id, all defaulting to empty or
 * zero.
 */
package org.welvoria.school.mvvm.data.models.requests.chat

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Reply(
    var content: String = "",
    var name: String = "",
    var messageId: Int = 0
) : Parcelable
