package org.welvoria.school.mvvm.ui.base

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.profile.ProfileSettings
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.db.settings.SettingsExtraData
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.repository.BaseRepository
import retrofit2.Response
import java.lang.reflect.Method

/**
 * baseRepo is optional; subclasses without one should only use the methods that do not touch it.
 */
abstract class BaseViewModel(app: Application, baseRepo: BaseRepository? = null) :
    AndroidViewModel(app) {

    //variables
    var app = app // make access application context
    val baseRepo: BaseRepository? = baseRepo// make access base repository
    /**
     * This stays null until getBaseSettings has completed.
     */
    var settingsExtraData: SettingsExtraData? = null

    //livedata
    internal var baseSettings = MutableLiveData<Settings>() // base settings livedata
    internal var baseProfile = MutableLiveData<Profile>() // base profile livedata
    internal var baseProfileSettings = MutableLiveData<ProfileSettings>() //base profile settings
    var appEvents = MutableLiveData<AppEvents>()//for show events like open popup，...

    /**
     * get base settings include the base bar color and others fields
     */
    fun getBaseSettings() = viewModelScope.launch {
        // This requires baseRepo; calling it on an instance built without a repository throws,
        // while getAppEvent posts null instead.
        val data = baseRepo!!.getBaseSettings()
        // This is assigned before postValue, so observers of baseSettings can already read
        // settingsExtraData.
        settingsExtraData =
            Gson().fromJson(data?.extraData, SettingsExtraData::class.java)
        baseSettings.postValue(data)
    }

    /**
     * get base profile information
     */
    fun getBaseProfile() =
        viewModelScope.launch { baseProfile.postValue(baseRepo!!.getBaseProfile()) }


    fun getBaseProfileSettings() = viewModelScope.launch {
        baseProfileSettings.postValue(baseRepo!!.getBaseProfileSetting())
    }

    /**
     * @param eventName name of the app event to load
     */
    fun getAppEvent(eventName: String) = viewModelScope.launch {
        appEvents.postValue(baseRepo?.getAppEvent(eventName))
    }


    /**
     * @return return base bar color hex, or the default bar color hex if it is missing or invalid
     */
    fun getBaseBarColor(): String {
        // A setting is used only if it starts with "#" and does not contain "trans"; otherwise the
        // color resource is used. Integer.toHexString of an opaque color gives eight digits with
        // alpha first, e.g. 0xFF2196F3 becomes "#ff2196f3".
        return baseSettings.value.let {
            if (it != null) {
                if (!it.barColor.isNullOrEmpty()) {
                    if (!it.barColor!!.contains("trans") && it.barColor!!.startsWith("#"))
                        it.barColor
                    else null
                } else null
            } else null
        } ?: "#${Integer.toHexString(ContextCompat.getColor(app, R.color.defaultBarColor))}"
    }

    //you can check bar color validation on base or find, filter on ui thread not here
    fun colorValidation(color: String): Boolean =
        color.isNotEmpty() && !color.contains("trans") && color.startsWith("#")


    fun getLiveBaseBarColor(): LiveData<String> {
        val data = MutableLiveData<String>()

        // This reads the current settings once. Later changes to baseSettings do not reach the
        // returned LiveData, and it stays empty when the color fails the check.
        baseSettings.value.let {
            if (it != null) {
                if (!it.barColor.isNullOrEmpty()) {
                    if (!it.barColor!!.contains("trans") && it.barColor!!.startsWith("#"))
                        data.postValue(it.barColor!!)
                    else null
                } else null
            } else null
        }

        return data
    }


    /**
     * @return return true if internet status is connected
     */
    fun hasInternetConnection(): Boolean {
        val connectivityManager =
            getApplication<MApp>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork and getNetworkCapabilities need API 23; older devices use
        // activeNetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val capabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            // Only Wi-Fi, cellular and Ethernet count as connected; other transports return false.
            // Only the transport type is checked here.
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            // A null activeNetworkInfo falls through to the false below.
            connectivityManager.activeNetworkInfo?.run {
                return when (type) {
                    ConnectivityManager.TYPE_WIFI -> true
                    ConnectivityManager.TYPE_MOBILE -> true
                    ConnectivityManager.TYPE_ETHERNET -> true
                    else -> false
                }
            }
        }
        return false
    }

    /**
     * @param response = api response
     * @return return the response message if message not empty or null else return failed to receive data string from xml
     */
    fun <T : BaseResponses> getMessage(response: Response<T>): String {
        // An error response has no body, so it gets the generic string, as does an empty message.
        response.body()?.let {
            if (!it.message.isNullOrEmpty()) return it.message!!
        }
        return app.getString(R.string.failed_receive_data)
    }

    /**
     * try to parse json text to the given class
     * return null instead of throwing when parsing fails
     */
    fun <T> validateJson(text: String = "", clazz: Class<out T>): T? {
        // Malformed text is logged and gives null instead of an exception.
        return try {
            Gson().fromJson(text, clazz)
        } catch (e: Exception) {
            Log.d("parseJson", e.message.toString())
            null
        }
    }


    fun <T> callRepositoryFun(methodName: String, clazz: Class<out T>) {
        clazz.run {
            javaClass.declaredMethods.forEach {
                if (it.name == methodName) {
                    val methodList = arrayListOf<Method>()

                }
                mm(1, 2, 4, 4, 5, 6)


            }
        }

    }


    fun mm(vararg p1: Int) {

    }

    private fun <T> callApiMethod(data: T, method: () -> Unit) {

    }


}
