/*
 * Models the login-code response: the profile fields, intro entries and profile settings, plus
 * whatever BaseResponses carries.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import com.google.gson.annotations.SerializedName
import org.welvoria.school.model.Intro
import org.welvoria.school.mvvm.data.models.db.profile.ProfileSettings
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses

/**
 * Several JSON keys differ from the property names, such as firstName to fName, appuserId to
 * userId and deviceId to serverDeviceId. Intro is the only property without a default, so Kotlin
 * callers must pass it.
 */
data class LoginCodeResponse(
    @SerializedName("pic")
    var pic: String = "",
    @SerializedName("firstName")
    var fName: String = "",
    @SerializedName("lastName")
    var lName: String = "",
    @SerializedName("intro")
    var intro: List<Intro>,
    @SerializedName("desc")
    var desc: String = "",
    @SerializedName("refId")
    var refId: String = "",
    @SerializedName("appuserId")
    var userId: Int = 0,
    @SerializedName("deviceId")
    var serverDeviceId: Int = 0,
    @SerializedName("profileAdditionalId")
    var profileAdditionalId: Int = 0,
    @SerializedName("profileSettings")
    var profileSettings: ProfileSettings = ProfileSettings()
) : BaseResponses()
