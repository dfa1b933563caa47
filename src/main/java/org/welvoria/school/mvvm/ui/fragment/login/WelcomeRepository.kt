/*
 * A thin repository over the Retrofit api and the Room DAOs for the login flow. Its suspend
 * methods forward either to RetrofitInstance.api or to a DAO of db and return their results
 * unchanged, while getLiveSettings and deleteAllTiles are not suspend. deleteAllTiles is the one
 * method that starts work of its own: it launches the delete on Dispatchers.IO and returns at
 * once.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.AppVersionEntity
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.LoginInfo
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.db.profile.ProfileSettings
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.repository.BaseRepository

/**
 * Login by phone and code, the sync of the user's data, and the local tables the login fills.
 * The phone is the one the user entered (AuthInterceptor sends it with every call).
 */
class WelcomeRepository(db: AppDatabase) : BaseRepository(db) {
    /**
     * A getter, so every call reads RetrofitInstance.api again; if that instance is replaced,
     * later calls here use the new one.
     */
    private val api get() = RetrofitInstance.api

    suspend fun login() = api.login()

    suspend fun confirmLoginCode(verifyCode: RequestBody, firstName: RequestBody, lastName: RequestBody, birthDate: RequestBody?) =
        api.confirmLoginCode(verifyCode, firstName, lastName, birthDate)

    suspend fun getSyncData(accessGroups: AccessGroups) = api.getSyncData(accessGroups)

    suspend fun globalSyncApi() = api.globalSyncApi()

    /**
     * The form id is sent as a text/plain body of its decimal string; for example, 12 becomes the
     * body "12".
     */
    suspend fun getProfileAdditionalForm(formId: Int) = api.getFormElements(formId.toString().toRequestBody("text/plain".toMediaType()))

    suspend fun getProfileAdditionalFormValues(formId: Int, recordId: Int = 0) = api.getFormElementsWithData(formId, recordId)

    suspend fun sendProfileAdditionalForm(formId: Int, formMapData: Map<String, String>) = api.saveFormData(formId, formMapData)

    suspend fun upsertKeyValueData(keyValueData: KeyValueData) = db.keyValueDataDao.upsertKeyValueData(keyValueData)

    /**
     * Forwards to the same accessGroupsDao.deleteAndInsert call as insertAndCheckAccessGroup
     * below.
     */
    suspend fun deleteAndInsertAccessGroups(accessGroups: List<AccessGroups>) = db.accessGroupsDao.deleteAndInsert(accessGroups)

    suspend fun insertAndCheckAccessGroup(accessGroups: List<AccessGroups>) = db.accessGroupsDao.deleteAndInsert(accessGroups)

    suspend fun insertLoginInfo(loginInfo: LoginInfo) = db.loginInfoDao.insert(loginInfo)

    suspend fun getLoginInfo() = db.loginInfoDao.getLoginInfo()

    suspend fun insertAppVersion(appVersionEntity: AppVersionEntity) = db.appVersionDao.insert(appVersionEntity)

    suspend fun deleteAndUpdateTemplates(templates: List<Template>) = db.templateBuilderDao.deleteAndUpdateTemplates(templates)

    suspend fun deleteAndUpdateTemplateChildes(templateChildes: List<TemplateChildes>) =
        db.templateBuilderDao.deleteAndUpdateTemplateChildes(templateChildes)

    suspend fun deleteAndUpdateTemplateRows(templateRows: List<TemplateRows>) = db.templateBuilderDao.deleteAndUpdateTemplateRows(templateRows)

    suspend fun deleteAndInsertDrawers(drawers: List<Drawer>) = db.appDao.deleteAndInsertDrawers(drawers)

    suspend fun deleteAndInsertSettings(setting: Settings) = db.appDao.deleteAndInsertSettings(setting)

    suspend fun getSetting() = db.appDao.getSettings()

    /**
     * Not a suspend function: the DAO call is made on the caller's thread, and its result is
     * returned as it is.
     */
    fun getLiveSettings() = db.appDao.getLiveSettings()

    suspend fun insertAndUpdate(profile: Profile) = db.profileDao.insertAndUpdate(profile)

    suspend fun updateProfile(appuserid: Int) = db.profileDao.updateProfile(appuserid)

    suspend fun updateProfileInfo(fName: String, lName: String) = db.profileDao.updateProfileInfo(fName, lName)

    suspend fun insertProfileSettings(profileSettings: ProfileSettings) = db.profileDao.upsertProfileSettings(profileSettings)

    suspend fun updateServerDeviceId(serverDeviceId: Int) = db.profileDao.updateServerDevice(serverDeviceId)

    /**
     * Fire-and-forget: this returns before the delete has run, and the caller gets no result or
     * error from it. The job is launched in GlobalScope, so it is tied to no screen's lifecycle
     * and goes on after the caller is gone.
     */
    fun deleteAllTiles() {
        GlobalScope.launch(Dispatchers.IO) { db.fullTilesDao.deleteAll() }
    }

    /**
     * Only appEvents.eventName is used for the lookup, so the other fields of the passed event
     * play no part in it; setSplashEvent below stores the whole event.
     */
    suspend fun getSplashEvent(appEvents: AppEvents) = db.appEventsDao.getAppEvent(appEvents.eventName)

    suspend fun setSplashEvent(appEvents: AppEvents) = db.appEventsDao.upsertAppEvent(appEvents)
}
