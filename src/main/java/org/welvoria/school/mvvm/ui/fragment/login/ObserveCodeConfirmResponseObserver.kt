/*
 * Reacts to the result of submitting the login code by driving WelcomeActivity's views and view
 * model from each Resource state. Loading locks the code input and hides the submit button, and
 * Error reverses that. Success stores the returned user id, names, settings and optional profile
 * data, then starts either the additional-profile form flow or a data sync. The activity's
 * profileAdditional and profileAdditionalMapData should therefore be set up before a success
 * arrives.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.JsonObject

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.painandgain.painInsertPainProfile
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.db.profile.ProfileSettings
import org.welvoria.school.mvvm.other.enums.KeyValueTable
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

internal class ObserveCodeConfirmResponseObserver(private val welcomeActivity: WelcomeActivity) :
    Observer<Resource<LoginCodeResponse>> {
    val activity get() = welcomeActivity

    override fun onChanged(response: Resource<LoginCodeResponse>) {
        when (response) {
            is Resource.Loading -> {
                // Blocks taps on the code entry and the edit-number link while the request is in
                // flight, so the number can't be changed mid-check.
                welcomeActivity.findViewById<LinearLayout>(R.id.ll_code_view).isClickable = false
                welcomeActivity.findViewById<TextView>(R.id.tv_edit_mobile_number).isClickable = false
                // Fades the submit button out over 300 ms; it stays in the layout at alpha 0 until
                // the Error branch fades it back.
                welcomeActivity.findViewById<AppCompatButton>(R.id.btn_login_submit_code).animate().alpha(0f).apply {
                    duration = 300
                    withEndAction {
                    }
                }
            }


            is Resource.Success -> {
                welcomeActivity.destroyTimer()
                welcomeActivity.findViewById<TextView>(R.id.tv_sms_resend_waiting).visibility = View.GONE
                val userId: Int? = response.data?.userId
                val fName: String? = response.data?.fName
                val lName: String? = response.data?.lName
                // Falls back to 0 when the response or its profileAdditionalId is missing; this
                // value is later stored as the form record id.
                welcomeActivity.profileAdditionalId = response.data?.profileAdditionalId ?: 0
                userId?.let {
                    welcomeActivity.profileAdditional?.apply {
                        // Only overwrites an entry the map already has a key for, and only for a
                        // real form (id other than "0"), so the user id fills that profile field
                        // but no new key is added.
                        if (welcomeActivity.profileAdditionalMapData.containsKey(this.profileElId) && this.profileFormId != "0") {
                            welcomeActivity.profileAdditionalMapData[this.profileElId] =
                                userId.toString()
                        }
                    }
                    welcomeActivity.viewModel.updateProfile(userId)
                }
                // Missing names are passed on as empty strings rather than null.
                welcomeActivity.viewModel.updateProfileInfo(fName.orEmpty(), lName.orEmpty())
                // Defaults to a fresh ProfileSettings when the server sends none, so settings are
                // inserted on every success.
                val profileSettings: ProfileSettings =
                    response.data?.profileSettings ?: ProfileSettings()
                welcomeActivity.viewModel.insertProfileSettings(profileSettings)


                welcomeActivity.setSuccessCode()


                // Keeps the code view and edit link locked after success; unlike the Error branch,
                // nothing here re-enables them.
                welcomeActivity.findViewById<LinearLayout>(R.id.ll_code_view).isClickable = false
                welcomeActivity.findViewById<TextView>(R.id.tv_edit_mobile_number).isClickable = false

                if (welcomeActivity.packageName.contains("PainAndGain")) {
                    // Only for package names containing PainAndGain. A pain profile is inserted on
                    // every path, with a birth date only when desc parses to a JSON object that
                    // has a birthDate key.
                    if (response.data?.desc!!.isNotEmpty()) {
                        val json = welcomeActivity.viewModel.validateJson(
                            response.data!!.desc,
                            JsonObject::class.java
                        )
                        if (json != null) {
                            if (json.has("birthDate")) {
                                // toString on a JSON string element keeps its JSON quotes, so a
                                // value printed as "abc" with quotes is passed on as abc once
                                // every double quote is removed.
                                painInsertPainProfile(
                                    json["birthDate"].toString().replace("\"", "")
                                )
                            } else {
                                painInsertPainProfile()
                            }
                        } else {
                            painInsertPainProfile()
                        }
                    } else {
                        painInsertPainProfile()
                    }

                }

                val introList = response.data?.intro

                // A form id of "0" counts as no form, as in the check above, and getSyncData runs
                // instead. Both form paths parse the id with toInt, so it must be a decimal
                // integer string.
                if (welcomeActivity.profileAdditional != null && welcomeActivity.profileAdditional!!.profileFormId != "0") {
                    if (welcomeActivity.profileAdditionalMapData.isNotEmpty()) {
                        // When answers were collected, the map is saved locally as a JSON string
                        // and also sent with the form id.
                        welcomeActivity.viewModel.upsertKeyValueData(
                            KeyValueData(
                                0,
                                KeyValueTable.PROFILE_ADDITIONAL_DATA.value,
                                ObjectMapper().writeValueAsString(
                                    welcomeActivity.profileAdditionalMapData
                                )
                            )
                        )

                        welcomeActivity.viewModel.sendProfileAdditionalForm(
                            welcomeActivity.profileAdditional!!.profileFormId.toInt(),
                            welcomeActivity.profileAdditionalMapData
                        )
                    } else {
                        // When there are no answers, only the record id is saved, and the form is
                        // fetched by its form id with a 0 argument.
                        welcomeActivity.viewModel.upsertKeyValueData(
                            KeyValueData(
                                0,
                                KeyValueTable.PROFILE_ADDITIONAL_FORM_RECORD_ID.value,
                                welcomeActivity.profileAdditionalId.toString()
                            )
                        )
                        welcomeActivity.viewModel.getProfileAdditionalFormByData(
                            welcomeActivity.profileAdditional!!.profileFormId.toInt(),
                            0
                        )
                    }
                } else
                    welcomeActivity.viewModel.getSyncData()
                // An empty or missing intro list leaves the current MApp.dataParser.introList
                // untouched.
                if (!introList.isNullOrEmpty())
                    MApp.dataParser.introList = introList
            }


            is Resource.Error -> {
                // Undoes the Loading lock so the user can retry or edit the number.
                welcomeActivity.findViewById<LinearLayout>(R.id.ll_code_view).isClickable = true
                welcomeActivity.findViewById<TextView>(R.id.tv_edit_mobile_number).isClickable = true

                welcomeActivity.findViewById<AppCompatButton>(R.id.btn_login_submit_code).animate().alpha(1f).apply {
                    duration = 300
                    withEndAction {

                    }
                }
                // Only server errors mark the code as wrong via setCodeError; other error types
                // get no visible feedback in this branch.
                when (response.errorType) {
                    ErrorType.SERVER_ERROR -> {
                        welcomeActivity.setCodeError()
                    }
                    else -> {
                        Handler().postDelayed({
                        }, 700)
                    }
                }
            }
        }
    }
}

/**
 * Second name for the same class; both names refer to one type.
 */
internal typealias CodeConfirmResponseObserver = ObserveCodeConfirmResponseObserver
