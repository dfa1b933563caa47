/*
 * Shared base of the repositories: it forwards the app database's settings, profile and app-event
 * queries and the global-data call. It also builds the current date from a world-clock endpoint
 * named in the settings' extra data. getWorldClockDate reads the stored settings first, so it
 * returns null until they exist.
 */
package org.welvoria.school.mvvm.data.repository

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.api.getURL
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.settings.SettingsExtraData
import org.welvoria.school.mvvm.ui.fragment.login.GlobalDataResponse
import retrofit2.Response
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException

open class BaseRepository(val db: AppDatabase) {

    suspend fun getGlobalData(): Response<GlobalDataResponse> = RetrofitInstance.api.getGlobalData()

    suspend fun getBaseSettings() = db.appDao.getSettings()

    suspend fun getBaseProfile() = db.profileDao.getProfile()

    suspend fun getBaseProfileSetting() = db.profileDao.getProfileSetting()

    suspend fun getAppEvent(eventName: String) = db.appEventsDao.getAppEvent(eventName)

    suspend fun upsertAppEvent(appEvents: AppEvents) = db.appEventsDao.upsertAppEvent(appEvents)

    /**
     * Now by the world clock the settings name (on the school server's host); null when it fails.
     */
    suspend fun getWorldClockDate(): Date? {
        // Missing settings or fields, a bad URL, an HTTP error and a body that is not an object
        // all end in null.
        try {
            val extra = Gson().fromJson(getBaseSettings()?.extraData, SettingsExtraData::class.java)
            val base = getURL().toHttpUrl()
            // Only the path and query of worldClockApi are kept; the scheme, host and port come
            // from the school server's base URL.
            val url = extra.worldClockApi.toHttpUrl().newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            val res = RetrofitInstance.api.callDynamicApi(url.toString(), null)
            val time = res.body()?.takeIf { res.isSuccessful && it.isJsonObject }?.asJsonObject ?: return null
            // The JSON month is 1-based and Calendar's is 0-based, so 3 becomes 2; milliseconds
            // default to 0 when their field is absent.
            return Calendar.getInstance().apply {
                set(
                    time[extra.yearEl].asInt, time[extra.monthEl].asInt - 1, time[extra.dayEl].asInt,
                    time[extra.hoursEl].asInt, time[extra.minutesEl].asInt, time[extra.secondsEl].asInt
                )
                set(Calendar.MILLISECOND, time[extra.millisEle]?.asInt ?: 0)
            }.time
        } catch (e: CancellationException) {
            // Rethrown so the catch-all below cannot swallow coroutine cancellation.
            throw e
        } catch (e: Exception) {
            return null
        }
    }
}
