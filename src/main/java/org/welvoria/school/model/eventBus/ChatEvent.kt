/*
 * The @RawValue payload is written with Parcel's generic value writing, so data must be a runtime
 * type Parcel supports.
 */
package org.welvoria.school.model.eventBus

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
data class ChatEvent(
    var message: String = "",
    var data: @RawValue Any? = null

) : Parcelable
