package org.welvoria.school.mvvm.schema

import android.content.Context
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import org.welvoria.school.model.NameValue
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerView

/*
This class has all the variables that is useful during the run time.
 */
class AppSchema {
    companion object {
        /**
         * Built eagerly when the companion loads; the getter rebuilds it only if this is null.
         */
        private var ourInstance: AppSchema? = AppSchema()

        /**
         * One shared object per process, so a field set on one screen is seen by every other
         * reader.
         */
        val instance: AppSchema
            get() {
                if (ourInstance == null)
                    ourInstance = AppSchema()
                return ourInstance!!
            }
    }

    var activityContext: Context? = null

    val appId = "1158"
    /**
     * Computed once from appId, giving "/.dnaco_1158"; the leading dot marks the folder hidden on
     * Unix-style file systems.
     */
    var appFolder = "/.dnaco_$appId"
    var displayWidth = 0.0
    var displayHeight = 0.0
    var statusBarHeight = 0
    var databaseUpdateNeeded: Boolean=false
    var loadingHomeData: Boolean=false
    var clickDisable: Boolean=false
    var insertTileFilesToDB: Boolean=false
    /**
     * These are typed Any?, so callers must cast to the concrete type they expect.
     */
    var appUpdate: Any? = null
    var userProfile: Any? = null
    var waitingDialog: Any? = null
    var homeSwipeRefresher: Any? = null
    var homeId="0"
    var WEB_PAGES = 0

    var score = "0"
    var serverDbVersion = "dbversion"
    var dbVersion = "0"
    var zipFileName: String = ""
    var zipFolderName: String = ""
    var headerTitle: String = ""
    var databaseName = "classpluss"
    var epubFile: String = ""
    // eventData of the last "Html", "File" and "Practice" tile clicks
    var htmlData: String = ""
    var fileData: String = ""
    var ideaData: String = ""
    var lastParentId: Int = 0

    var toolbarBackground: String = ""
    var themeBackground: String = ""
    var mobile: String =""


    //dynamic endPoints registered here
    var dynamicWebServices = HashMap<String, TemplateServiceStatus>()
    var dynamicApiAdapters = ArrayList<NameValue>()                         //Returned data from async calls stored here
    var templateAdapterResult = HashMap<Int, String>()                      //Index of current adapter will be the key
    var templateReferenceData = HashMap<String, String>()
    var formBuilderData: String = ""                                        //final Result of User inputs

    //examApp
    var rollAdapter = HashMap<Int, Any?>()                                   //Will hold the roll of arguments to show the data
    var rollAdapterData = HashMap<Int, Any?>()                               //Incoming argument
    var rollAdapterAnswered = HashMap<Int, Boolean>()                       //helps to check the data is answered

    //Live adapter registry
    val liveSimpleAdapters = MutableLiveData<HashMap<Int, Any>>()
    //listeners
    val dropDownList = HashMap<Int, Any>()

    var CURRENT_POSITION: Int = 0
    var PREV_POSITION: Int = 0

    var bmiInserted: Boolean = false
    var painProfileId: Int = 0

    //slider
    var sliderPositionHistory = HashMap<Int, Int>()
    /**
     * Keyed by name; a later put with the same key replaces the earlier banner.
     */
    var middleSlider: MutableMap<String, BannerView> = HashMap()
    var indexSplash: Int = 0
    var indexHome: Int = 0
    var indexMenu: Int = 0

    var sliderTiles: MutableMap<String, List<TileAdapterModel>> = HashMap()
    /**
     * Two-level lookup: outer key, then inner key, to a list of items.
     */
    var dataContainer: MutableMap<String, MutableMap<String, MutableList<Any>>> = HashMap()
    var voteResult: MutableMap<String, MutableList<Any>> = HashMap()

    var callRoomNames = HashMap<String, String>()
    var formFields = ArrayList<String>()

    //stored web page history for back navigation
    var pageHistoryLastIndex: Int = 0

    //webView
    var contentWebView: WebView? = null

    //examTracking
    var examType: Int = 0
    var currentExamPosition: Int = 0

    var getZipDataStatus = HashMap<String, String>()

}
