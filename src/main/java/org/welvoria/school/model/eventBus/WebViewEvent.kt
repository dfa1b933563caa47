/*
 * Same shape as ChatEvent, with the untyped @RawValue payload held in dataModel.
 */
package org.welvoria.school.model.eventBus

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
data class WebViewEvent(
    var message: String = "",
    var dataModel: @RawValue Any? = null
) : Parcelable
