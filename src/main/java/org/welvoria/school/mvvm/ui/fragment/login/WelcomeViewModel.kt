/*
 * Drives the welcome and login screens by sending network calls through the repository and posting
 * each outcome to a LiveData that the UI observes. Each request method posts Loading, checks
 * connectivity, and passes the Retrofit Response to a private handle method. That method maps it
 * to Success, or to Error tagged NETWORK_ERROR or SERVER_ERROR. Server results are strings and
 * pass only when they compare at least "1" as text. The remaining methods wrap single repository
 * reads or writes in viewModelScope coroutines, so the caller decides their order.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.utils.getCheckedAccessGroup
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.AppVersionEntity
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.LoginInfo
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.db.profile.ProfileSettings
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.remote.response.formmaker.FormDataResponse
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import retrofit2.Response

/**
 * The repository comes in through the constructor. The Application goes to BaseViewModel and is
 * read back as app to look up string resources.
 */
class WelcomeViewModel(app: Application, private val repos: WelcomeRepository) :
    BaseViewModel(app) {


    val internetConnection: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Request holders use Resource: Loading is posted when a call starts, then replaced by Success
     * with the body or by Error with a message and ErrorType. These holders start with no value,
     * so an observer receives nothing until the first post.
     */
    val login: MutableLiveData<Resource<LoginResponse>> = MutableLiveData()
    val submitCode: MutableLiveData<Resource<LoginCodeResponse>> = MutableLiveData()
    val sync: MutableLiveData<Resource<SyncBaseResponse>> = MutableLiveData()
    val appVersion: MutableLiveData<AppVersionEntity> = MutableLiveData()
    val loginInfo: MutableLiveData<LoginInfo> = MutableLiveData()
    val globalSync: MutableLiveData<Resource<GlobalSyncBaseResponse>> = MutableLiveData()
    val additionalProfileFormData: MutableLiveData<Resource<FormDataResponse>> = MutableLiveData()
    val additionalProfileFormValues: MutableLiveData<Resource<FormDataResponse>> = MutableLiveData()
    val sendAdditionalProfileFormResponse: MutableLiveData<Resource<BaseResponses>> =
        MutableLiveData()
    val setting: MutableLiveData<Settings> = MutableLiveData()
    val profile: MutableLiveData<Profile> = MutableLiveData()
    /**
     * Unlike the other holders, this one starts with false, so an observer gets false as soon as
     * it attaches.
     */
    val isMessageReceived = MutableLiveData(false)
    val splashAppEvent: MutableLiveData<AppEvents> = MutableLiveData()

    var errorMsg = ""

    //========================================= Initial State =============================================
    /**
     * Checks for internet connection
     */
    fun checkInternetConnection() {
        // postValue hands the value to the main thread later. If this runs twice before that
        // happens, observers see only the second result.
        if (hasInternetConnection()) {
            internetConnection.postValue(true)
        } else {
            internetConnection.postValue(false)
        }
    }


    //============================================================ Login ====================================================================


    /**
     * LoginResponse api call
     */
    fun login() = viewModelScope.launch {
        // On the no-connection path, Loading and Error are posted back to back without suspending.
        // LiveData keeps only the last pending post, so observers may see only the Error.
        login.postValue(Resource.Loading())
        if (hasInternetConnection()) {
            // Any exception inside this try ends as a NETWORK_ERROR with the generic network
            // message, whether it comes from the request or from a null result in
            // handleLoginResponse.
            try {
                val response = repos.login()
                login.postValue(handleLoginResponse(response))
            } catch (e: Exception) {
                login.postValue(
                    Resource.Error(
                        app.getString(R.string.network_error),
                        errorType = ErrorType.NETWORK_ERROR
                    )
                )
            }
        } else {
            login.postValue(
                Resource.Error(
                    app.getString(R.string.network_error),
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
        }
    }

    /**
     * Checks for the initial response of LoginResponse api call
     *
     * @param response LoginResponse api call response
     * @return In case of success it will return the Success status with the response body otherwise it will return the Error status with the error message and the error type
     */
    private fun handleLoginResponse(response: Response<LoginResponse>): Resource<LoginResponse> {
        if (response.isSuccessful) {
            // A 2xx status alone is not enough: the body must exist and its result must compare at
            // least "1" as a string. So "1", "2" and "10" pass, while "0" and "-1" fail. A missing
            // body falls through to the SERVER_ERROR below, but a null result throws instead.
            response.body()?.let { resultResponse ->
                if (resultResponse.result!! >= "1") //results below "1" mean failure
                    return Resource.Success(response.body() ?: throw NullPointerException())
            }
        }
        return Resource.Error(
            getMessage(response),
            errorType = ErrorType.SERVER_ERROR
        )
    }


    /**
     * Deletes cache then insert new responses from server
     *
     */
    fun deleteAndInsertAccessGroups(accessGroups: List<AccessGroups>) =
        viewModelScope.launch {
            // Returns the launched Job. A caller that reads the groups right after should join it
            // first, because the two coroutines are not chained.
            repos.deleteAndInsertAccessGroups(accessGroups)

        }

    /**
     * Insert login information
     */
    fun insertLoginInfo(loginInfo: LoginInfo) = viewModelScope.launch {
        // Not chained to getLoginInfo. If both are launched together, getLoginInfo may post what
        // was stored before this insert, so join the returned Job to order them.
        repos.insertLoginInfo(loginInfo)

    }

    /**
     * Confirm login code
     */
    fun confirmLoginCode(
        verifyCode: RequestBody,
        firstName: RequestBody,
        lastName: RequestBody,
        birthDate: RequestBody? = null
    ) = viewModelScope.launch {
        submitCode.postValue(Resource.Loading())
        if (hasInternetConnection()) {
            // When birthDate is omitted it stays null and is passed to the repository as is.
            val response = repos.confirmLoginCode(verifyCode, firstName, lastName, birthDate)
            submitCode.postValue(handleCodeConfirmationResponse(response))
        } else {
            submitCode.postValue(
                Resource.Error(
                    app.getString(R.string.network_error),
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
        }
    }

    /**
     * Only HTTP 200 reaches the result check. Another 2xx such as 201 or 204 returns
     * NETWORK_ERROR, as does any non-2xx status. So SERVER_ERROR here always means the server
     * answered 200 with a failing result.
     */
    private fun handleCodeConfirmationResponse(response: Response<LoginCodeResponse>): Resource<LoginCodeResponse> {
        if (response.isSuccessful) {
            if (response.code() == 200) {
                // A missing body or result is treated as "" and returns an Error. The comparison is
                // lexicographic on strings: "0" and "" fail, while "1", "2" and "10" pass.
                if ((response.body()?.result ?: "") >= "1") //results below "1" mean failure
                    return Resource.Success(response.body() ?: throw NullPointerException())
                else
                    return Resource.Error(
                        getMessage(response),
                        errorType = ErrorType.SERVER_ERROR
                    )
            } else
                return Resource.Error(
                    getMessage(response),
                    errorType = ErrorType.NETWORK_ERROR
                )
        }
        return Resource.Error(
            getMessage(response),
            errorType = ErrorType.NETWORK_ERROR
        )

    }


    //============================================================ Sync ====================================================================

    /**
     * Get sync data in real time server response
     */
    fun getSyncData() = viewModelScope.launch {
        sync.postValue(Resource.Loading())
        if (hasInternetConnection()) {
            // When no access group is currently checked, a default-constructed AccessGroups is
            // sent instead, so the request is still made.
            val response =
                repos.getSyncData(
                    getCheckedAccessGroup() ?: AccessGroups()
                )
            sync.postValue(handleSyncResponse(response))
        } else {
            sync.postValue(
                Resource.Error(
                    app.getString(R.string.network_error),
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
        }
    }

    /**
     * The catch below posts an empty message, unlike login, so the UI must supply its own text for
     * that SERVER_ERROR.
     */
    fun globalSync() = viewModelScope.launch {
        globalSync.postValue(Resource.Loading())
        if (hasInternetConnection()) {
            // This call is wrapped in try/catch. Any exception from the
            // request or from handleGlobalSyncResponse is posted as a SERVER_ERROR instead of
            // escaping the coroutine.
            try {
                val response =
                    repos.globalSyncApi()
                globalSync.postValue(handleGlobalSyncResponse(response))
            } catch (e: Exception) {
                globalSync.postValue(
                    Resource.Error(
                        message = "",
                        errorType = ErrorType.SERVER_ERROR
                    )
                )
            }
        } else {
            globalSync.postValue(
                Resource.Error(
                    app.getString(R.string.network_error),
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
        }
    }

    //api call for loading profile additional form
    fun getProfileAdditionalForm(formId: Int) = viewModelScope.launch {
        // Starts a request only when the current value is null, Success or Error. While it is
        // Loading, the call does nothing. Loading is set with value rather than postValue so it
        // takes effect at once on the main thread, and a second call made right after sees it and
        // returns.
        if (additionalProfileFormData.value == null || additionalProfileFormData.value is Resource.Success || additionalProfileFormData.value is Resource.Error) {
            additionalProfileFormData.value = Resource.Loading()
            if (hasInternetConnection()) {
                val response = repos.getProfileAdditionalForm(formId)
                additionalProfileFormData.postValue(handleAdditionalProfileFormDataResponse(response))
            } else {
                additionalProfileFormData.postValue(
                    Resource.Error(
                        app.getString(R.string.network_error),
                        errorType = ErrorType.NETWORK_ERROR
                    )
                )
            }
        }
    }


    //api call for load user data in profile additional form
    fun getProfileAdditionalFormByData(formId: Int, recordId: Int) = viewModelScope.launch {
            // No in-flight guard here, so each call posts Loading and starts a new request. Both
            // error cases carry an empty message and differ only by ErrorType.
            additionalProfileFormValues.postValue(Resource.Loading())
            if (hasInternetConnection()) {
            val response = repos.getProfileAdditionalFormValues(formId, recordId)
            if (response.isSuccessful) {
                additionalProfileFormValues.postValue(
                    Resource.Success(response.body() ?: throw NullPointerException())
                )
            } else {
                additionalProfileFormValues.postValue(
                    Resource.Error("", errorType = ErrorType.SERVER_ERROR)
                )
            }
        } else {
            additionalProfileFormValues.postValue(
                Resource.Error(
                    "",
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
        }
    }


    //api call for send profile additional form data
    fun sendProfileAdditionalForm(formId: Int, formMapData: Map<String, String>) =
        viewModelScope.launch {
        sendAdditionalProfileFormResponse.postValue(Resource.Loading())
        if (hasInternetConnection()) {
            try {
                val response = repos.sendProfileAdditionalForm(formId, formMapData)
                // A successful response with a null body throws and is posted as an error. Non-2xx
                // responses carry the server message via getMessage.
                if (response.isSuccessful) {
                    sendAdditionalProfileFormResponse.postValue(
                        Resource.Success(response.body() ?: throw NullPointerException())
                    )
                } else {
                    sendAdditionalProfileFormResponse.postValue(
                        Resource.Error(
                            getMessage(response),
                            errorType = ErrorType.SERVER_ERROR
                        )
                    )
                }
            } catch (e: Exception) {
                // This branch reports any exception from the try as a NETWORK_ERROR with the
                // generic message. That covers transport failures and the null-body throw alike.
                sendAdditionalProfileFormResponse.postValue(
                    Resource.Error(
                        app.getString(R.string.network_error),
                        errorType = ErrorType.NETWORK_ERROR
                    )
                )
            }
        } else {
            sendAdditionalProfileFormResponse.postValue(
                Resource.Error(
                    app.getString(R.string.network_error),
                    errorType = ErrorType.NETWORK_ERROR
                )
            )
        }
    }


    /**
     * Inserts or updates key-value data of form
     *
     */
    fun upsertKeyValueData(keyValueData: KeyValueData) = viewModelScope.launch {
        // Fire-and-forget write. The returned Job is the only way for a caller to know it has
        // finished.
        repos.upsertKeyValueData(keyValueData)
    }


    /**
     * Any 2xx status is Success here, with no result check as in the login and sync handlers. A
     * null body throws out of this method to its caller.
     */
    private fun handleAdditionalProfileFormDataResponse(response: Response<FormDataResponse>): Resource<FormDataResponse> {
        if (response.isSuccessful) {
            return Resource.Success(response.body() ?: throw NullPointerException())
        }
        return Resource.Error(
            getMessage(response),
            errorType = ErrorType.SERVER_ERROR
        )
    }

    /**
     * Checks for the initial response of main and process response api and return the data if they are valid
     *
     * @param response the sync api call response
     * @return In case of success it will return the Success status with the response body otherwise it will return the Error status with the error message and the error type
     */
    private fun handleSyncResponse(response: Response<SyncBaseResponse>): Resource<SyncBaseResponse> {
        if (response.isSuccessful) {
            // The comparison is lexicographic on strings, as in handleLoginResponse. A null body
            // or null result is treated as "" and produces an Error.
            if ((response.body()?.result ?: "") >= "1") //results below "1" mean failure
                return Resource.Success(
                    response.body() ?: throw NullPointerException()
                )
        }
        return Resource.Error(
            getMessage(response),
            errorType = ErrorType.SERVER_ERROR
        )

    }


    /**
     * A null body or null result throws here rather than returning Error. The pass test is the
     * same string comparison with "1" used by the other handlers.
     */
    private fun handleGlobalSyncResponse(response: Response<GlobalSyncBaseResponse>): Resource<GlobalSyncBaseResponse> {
        if (response.isSuccessful) {
            if (response.body()?.result!! >= "1") //results below "1" mean failure
                return Resource.Success(response.body() ?: throw NullPointerException())
        }
        return Resource.Error(
            getMessage(response),
            errorType = ErrorType.SERVER_ERROR
        )

    }

    /**
     * Insert login app version
     *
     * @param appVersionEntity login app version data
     */
    fun insertAppVersion(
        appVersionEntity: AppVersionEntity,

        ) = viewModelScope.launch {
        // The launched Job is returned, so a caller that needs the stored version before moving on
        // can join it.
        repos.insertAppVersion(appVersionEntity)
    }

    /**
     * Rewrites the selected flag on the caller's own objects before saving them. Items whose title
     * equals selectedAccess get 1 and all others get 0, so titles [A, B] with "B" become 0, 1.
     * Several items sharing that title are all set to 1, and no match leaves every flag at 0.
     */
    fun checkAccessGroup(accessGroups: List<AccessGroups>, selectedAccess: String) =
        viewModelScope.launch {
            accessGroups.forEach {
                it.selected = if (it.title == selectedAccess) 1 else 0
            }
            repos.insertAndCheckAccessGroup(accessGroups)

        }

    fun getLoginInfo() = viewModelScope.launch {
        // Reads once. Later changes to the stored info do not reach loginInfo unless this is
        // called again.
        loginInfo.postValue(repos.getLoginInfo())
    }

    //inserting templates
    fun deleteAndUpdateTemplates(templates: List<Template>) = viewModelScope.launch{
        // Templates, childes and rows are written in separate launches. If they are replaced
        // together, this class does not enforce their completion order; join the returned Jobs
        // when one must finish first.
        repos.deleteAndUpdateTemplates(templates)
    }


    //inserting template childes
    fun deleteAndUpdateTemplateChildes(templateChildes: List<TemplateChildes>) = viewModelScope.launch {
        repos.deleteAndUpdateTemplateChildes(templateChildes)
    }


    //inserting template rows
    fun deleteAndUpdateTemplateRows(templateRows: List<TemplateRows>) = viewModelScope.launch{
        repos.deleteAndUpdateTemplateRows(templateRows)
    }


    //inserting drawer
    fun deleteAndInsertDrawers(drawers: List<Drawer>) = viewModelScope.launch{
        // The repository replaces the drawers in one call. The returned Job lets a caller wait
        // before reading them.
        repos.deleteAndInsertDrawers(drawers)
    }

    //inserting Setting
    fun deleteAndInsertSettings(setting: Settings) = viewModelScope.launch {
        repos.deleteAndInsertSettings(setting)
    }


    //insert new profile
    fun insertAndUpdate(profile: Profile) = viewModelScope.launch {
        repos.insertAndUpdate(profile)
    }

    fun getSetting() = viewModelScope.launch {
        // A one-time read into setting. Later stored changes do not reach setting until this runs
        // again.
        setting.postValue(repos.getSetting())
    }

    fun getLiveSettings(): LiveData<Settings?> {
        // Returns the repository's LiveData directly, without launching a coroutine or copying
        // anything into setting.
        return repos.getLiveSettings()
    }

    fun updateProfile(appuserid: Int) = viewModelScope.launch {
        // Passes appuserid straight to the repository. The returned Job is the only signal that
        // the update has finished.
        repos.updateProfile(appuserid)
    }

    /**
     * Omitted names are passed as empty strings. The repository decides what an empty name means.
     */
    fun updateProfileInfo(fName: String = "", lName: String = "") = viewModelScope.launch {
        repos.updateProfileInfo(fName, lName)
    }

    //inserting profile Settings
    fun insertProfileSettings(profileSettings: ProfileSettings) = viewModelScope.launch {
        // Independent of insertAndUpdate. If a profile and its settings are written together, join
        // the Jobs when one must be stored first.
        repos.insertProfileSettings(profileSettings)

    }

    //update deviceId
    fun updateServerDeviceId(serverDeviceId: Int) = viewModelScope.launch {
        // Only the given id is handed on. The returned Job tells the caller when the write is
        // done.
        repos.updateServerDeviceId(serverDeviceId)
    }

    /**
     * Runs the repository call directly on the caller's thread, outside viewModelScope, so this
     * method returns only after that call returns.
     */
    fun deleteAllTiles() {
        repos.deleteAllTiles()
    }

    fun getSplashEvent(appEvents: AppEvents) = viewModelScope.launch {
        // Posts the repository's answer for the given event. It does not wait for an earlier
        // setSplashEvent launch to finish, so it can read the state from before that write.
        splashAppEvent.postValue(repos.getSplashEvent(appEvents))
    }

    fun setSplashEvent(appEvents: AppEvents) = viewModelScope.launch {
        repos.setSplashEvent(appEvents)
    }




}
