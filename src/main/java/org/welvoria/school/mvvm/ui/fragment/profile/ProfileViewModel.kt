/*
 * Loads, caches and submits an additional profile form, and exposes profile, access group and form
 * data as LiveData for a UI. getProfileAdditionalInfo restores the saved record id, the last
 * submitted values and the profile data from key-value storage. getProfileAdditionalForm fetches
 * the form for the current record id and caches its structure, which
 * getProfileAdditionalFormStructure later reads back into additionalProfileFormStructure.
 * sendProfileAdditionalForm reports progress through sendAdditionalProfileFormResponse as Loading,
 * then Success or Error. Each operation runs as a coroutine in viewModelScope and returns its Job.
 */
package org.welvoria.school.mvvm.ui.fragment.profile

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.type.TypeFactory
import com.google.gson.Gson

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.db.profile.ProfileSettings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.local.profile.ProfileAdditional
import org.welvoria.school.mvvm.data.models.remote.response.formmaker.FormDataResponse
import org.welvoria.school.mvvm.data.repository.profile.ProfileRepository
import org.welvoria.school.mvvm.other.enums.KeyValueTable
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

class ProfileViewModel(
    app: Application,
    var profileRepository: ProfileRepository
) : BaseViewModel(app, profileRepository) {

    /**
     * Record id sent with the form request; it stays 0 until getProfileAdditionalInfo finds a
     * saved id, and the request uses whatever value is set when it runs.
     */
    var profileAdditionalRecordId = 0

    var profileAdditional: MutableLiveData<ProfileAdditional> = MutableLiveData()

    /**
     * Last submitted field values keyed by field; replaced whole when stored data is found,
     * otherwise left empty.
     */
    var profileAdditionalLastFormData = HashMap<String, String>()

    val sendAdditionalProfileFormResponse: MutableLiveData<Resource<FormDataResponse>> =
        MutableLiveData()

    /**
     * Does nothing when offline or when the response is not successful; on success the structure
     * is only cached, not posted to any LiveData.
     */
    fun getProfileAdditionalForm(formId: Int) = viewModelScope.launch {
        // If no internet then return
        if (!hasInternetConnection()) return@launch
        // Request form
        val response = profileRepository.getProfileAdditionalForm(formId, profileAdditionalRecordId)
        // Check if response is valid
        if (response.isSuccessful) {
            // Any exception while serializing or storing is swallowed, so callers get no signal
            // that caching failed.
            try {
                // Cache form structure to KeyValueTable
                response.body()?.let {
                    // The form structure is stored as Gson JSON under the
                    // PROFILE_ADDITIONAL_STRUCTURE key, so it can be read back later as a plain
                    // string.
                    profileRepository.upsertKeyValueData(
                        KeyValueData(0, KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value,
                            Gson().toJson(it.formMakerData))
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns before reading anything else when no record id is saved, so stored form values and
     * profile info are only restored along with an id; the id text is parsed with toInt, which
     * throws on non-numeric text.
     */
    fun getProfileAdditionalInfo() = viewModelScope.launch {
        // If there's no saved profileAdditionalRecordId
        // Then just skip loading saved values
        val savedRecordId = profileRepository.getProfileAdditionalRecordId() ?: return@launch
        // Save savedRecordId to ViewModel
        profileAdditionalRecordId = savedRecordId.valueData.toInt()
        // Load last send form data from KeyValueTable
        val lastFormData =
            profileRepository.getProfileAdditionalFormData()
        // If lastFormData is not null then load and map to HashMap
        lastFormData?.let {
            // Builds a HashMap<String, String> type so Jackson returns string values, e.g.
            // {"field1":"x"} becomes field1 -> x.
            val mapType =
                TypeFactory.defaultInstance()
                    .constructMapType(HashMap::class.java, String::class.java, String::class.java)
            profileAdditionalLastFormData = ObjectMapper().readValue(it.valueData, mapType)
        }
        // Get saved profile additional info from KeyValueTable
        val additionalInfo =
            profileRepository.getProfileAdditionalInfo()
        // If additionalInfo is not null then map it to ProfileAdditional
        additionalInfo?.let {
            // postValue delivers the parsed ProfileAdditional to observers later on the main
            // thread.
            profileAdditional.postValue(
                Gson().fromJson(
                    it.valueData,
                    ProfileAdditional::class.java
                )
            )
        }
    }

    fun getProfileAdditionalFormStructure(keyData: String) =
        viewModelScope.launch {
            // keyData selects the stored entry; when none is found, the LiveData keeps its
            // previous value.
            val structure = profileRepository.getProfileAdditionalFormStructure(keyData)
            structure?.let { additionalProfileFormStructure.postValue(it) }
        }

    val additionalProfileFormStructure: MutableLiveData<KeyValueData> = MutableLiveData()

    /**
     * Posts Loading before the network check, so the UI shows progress even when the send fails at
     * once.
     */
    fun sendProfileAdditionalForm(
        formId: Int,
        groupId: Int,
        formMapData: Map<String, String>
    ) = viewModelScope.launch {
        // Post loading
        sendAdditionalProfileFormResponse.postValue(Resource.Loading())
        // If there's no internet then post error
        if (!hasInternetConnection()) {
            // When offline, the send fails immediately with a network error and never reaches the
            // repository.
            sendAdditionalProfileFormResponse.postValue(
                Resource.Error(
                    app.getString(R.string.network_error),
                    null,
                    ErrorType.NETWORK_ERROR
                )
            )
            return@launch
        }
        // Send form data and wait for response
        val response = profileRepository.sendProfileAdditionalForm(formId, groupId, formMapData)
        // After getting response check if it's valid
        if (response.isSuccessful) {
            sendAdditionalProfileFormResponse.postValue(Resource.Success(response.body()!!))
        } else {
            // Responses that are not successful become a server error whose text comes from
            // getMessage.
            sendAdditionalProfileFormResponse.postValue(
                Resource.Error(
                    getMessage(response),
                    null,
                    ErrorType.SERVER_ERROR
                )
            )
        }
    }

    var accessGroup: MutableLiveData<AccessGroups> = MutableLiveData()
    var accessGroupsList: MutableLiveData<List<AccessGroups>> = MutableLiveData()

    fun upsertKeyValueData(keyValueData: KeyValueData) = viewModelScope.launch {
        profileRepository.upsertKeyValueData(keyValueData)
    }

    fun upsertProfileSettings(profileSettings: ProfileSettings) = viewModelScope.launch {
        profileRepository.upsertProfileSettings(profileSettings)
    }

    fun getAccessGroups() = viewModelScope.launch {
        // Sets value directly rather than posting, which works because viewModelScope runs on the
        // main thread by default.
        accessGroupsList.value = profileRepository.getAccessGroups()
    }

    fun getSelectedAccessGroup() = viewModelScope.launch {
        accessGroup.value = profileRepository.getSelectedAccess()
    }

    var profile: MutableLiveData<Profile> = MutableLiveData()

    // Separate JVM name so it doesn't clash with the getter of profile
    @JvmName("getProfile_2")
    fun getProfile(): Job = viewModelScope.launch {
        // The profile is loaded through the repository's getScore call.
        profile.value = profileRepository.getScore()
    }

}
