/*
 * Keeps the LiveData maps that home-screen elements observe, keyed by tile id or template API
 * address, and runs HomeRepository calls in viewModelScope that fetch remote data, write it to
 * local tables and post status or results back to those maps. Roulette forms flow from
 * setFormDataStatus, which must run for a tile first, to the question and image fetches, which
 * post Loading and then Success or Error per form id. Template pages flow from callTemplateApi
 * into templateDataProcessTask or into clearing an empty later page's cache, and are reloaded into
 * template by getTemplateResultLikeId and removeObjRequest. Most map-based posts happen only when
 * an entry already exists for the key, so the observing side must create entries before triggering
 * calls.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import kotlinx.coroutines.launch

import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.ApiMethod
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteImages
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteQuestionAndImages
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteQuestionsTb
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.data.repository.home.HomeRepository
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.schema.TemplateServiceStatus
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.base.BaseViewModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/**
 * Shares the repository with BaseViewModel, which also uses it for helpers such as
 * hasInternetConnection.
 */
class HomeViewModel(
    app: Application,
    var homeRepository: HomeRepository,
    var mainViewModel: MainViewModel
) : BaseViewModel(app, homeRepository) {
    var firstLoad: Boolean = false
    var pixelMode: Boolean = false
    var pageId: Int = 0
    var fragmentName: String = ""

    /**
     * Outer key and inner key are the same tile id, with the innermost map keyed by form id;
     * setFormDataStatus(5, 12) yields {5: LiveData({5: {12: Loading}})}.
     */
    var loadFormDataStatus = mutableMapOf<Int, MutableLiveData<MutableMap<Int, MutableMap<Int, Resource<RouletteQuestionAndImages>>>>>()

    /**
     * One LiveData per tile, created by setRouletteQuestionsAndImagesLiveData and filled by
     * getRouletteQuestionsAndImages.
     */
    var rouletteQuestionsAndImages = mutableMapOf<Int, MutableLiveData<List<RouletteQuestionAndImages>>>()

    /**
     * Values of any type are kept here, and reads cast them back unchecked, so a type mismatch
     * only shows where the caller uses the value.
     */
    var viewObjects = HashMap<String, Any>()

    fun saveViewObject(viewObjKey: String, viewObj: Any) {
        viewObjects[viewObjKey] = viewObj
    }

    /**
     * Wraps the key as "page<key>_", so key "3" is stored as "page3_" and a second object saved
     * for the same page replaces the first.
     */
    fun saveViewObjectByPageId(viewObjKey: String, viewObj: Any) {
        viewObjects["page${viewObjKey}_"] = viewObj
    }

    /**
     * Scans every entry for an exact key match; when none matches, null is returned through the
     * unchecked cast.
     */
    fun <T> getViewObject(viewObjKey: String, viewObj: T): T {
        var item: T? = null
        viewObjects.forEach {
            if (it.key == viewObjKey) {
                item = it.value as T
            }
        }
        return item as T
    }

    /**
     * Matches any key containing "page<id>_", including keys stored by saveViewObject that contain
     * that text, and the order follows HashMap iteration rather than insertion.
     */
    fun <T> getViewObjectsByPageId(pageId: String): MutableList<T> {
        val list = mutableListOf<T>()
        viewObjects.forEach {
            if (it.key.contains("page${pageId}_")) {
                list.add(it.value as T)
            }
        }
        return list
    }

    fun getRateInfo(rateId: String): LiveData<Rate> = homeRepository.getRateInfo(rateId)

    /**
     * getDynamicFormData replaces a tile's entry with a fresh empty MutableLiveData on every call,
     * so observers of the earlier instance get nothing further.
     */
    var sliderOnline = mutableMapOf<Int, MutableLiveData<List<String>>>()

    var templateRes = MutableLiveData<DynamicApiResult>()

    /**
     * Receives Failure or InternetProblem from callTemplateApi for a template API address, only
     * when an entry was created for it.
     */
    var templateState = mutableMapOf<String, MutableLiveData<TemplateServiceStatus>>()

    /**
     * When set for a template, removeObjRequest reloads this page instead of the page it was
     * given.
     */
    var templatePageIndex = mutableMapOf<String, MutableLiveData<Int>>()
    var templatePageMustBeRefresh = mutableMapOf<String, Boolean>()

    /**
     * callTextLinkApi posts here only when an entry exists for the link.
     */
    var stringApiResponse = mutableMapOf<String, MutableLiveData<Resource<String>>>()

    /**
     * Appended to by addTemplateRefreshStack, and duplicates are kept.
     */
    var templatePageRefresh = mutableListOf<String>()
    /**
     * reCreateTemplatesByRefKey finds entries whose key contains "_<refKey>_" and rebuilds the
     * first element with the second.
     */
    var keyElementsPair = mutableMapOf<String, Pair<HomeElementsBase, HomeElementInterface>>()


    var templateLastPage = MutableLiveData<Int>()

    var template = mutableMapOf<String, MutableLiveData<List<String>>>()

    /**
     * Holds the item count of the last fetched page per template API, including zero for an empty
     * page.
     */
    var loadMoreIcon = mutableMapOf<String, MutableLiveData<Int>>()


    fun getSliderLiveData(tileId: String): LiveData<DynamicApiResult> {
        return homeRepository.getSliderMedia(tileId)
    }

    fun getLiveTemplateResultById(apiAddress: String): LiveData<DynamicApiResult> {
        return homeRepository.getLiveTemplateResultById(apiAddress)
    }

    /**
     * cPage selects which cached page of results under that address is observed.
     */
    fun getLiveTemplateResultLikeId(apiAddress: String, cPage: Int): LiveData<List<String>> {
        return homeRepository.getLiveTemplateResultLikeId(apiAddress, cPage)
    }


    /**
     * Call before getRouletteQuestionsFormInfo or getRouletteQuestionImagesFormInfo, since both
     * read this tile's entry and its value with !!. It also makes sure the tile's
     * question-and-image LiveData exists.
     */
    fun setFormDataStatus(tileId: Int, formId: Int) {
        setRouletteQuestionsAndImagesLiveData(tileId)
        // The first call for a tile adds its entry; later calls for it update that entry.
        if (loadFormDataStatus.containsKey(tileId)) {
            // The map held by the LiveData is changed in place and posted again, so observers
            // receive the same map instance with the new form added.
            val status: MutableMap<Int, MutableMap<Int, Resource<RouletteQuestionAndImages>>>? =
                loadFormDataStatus[tileId]!!.value
            if (status != null) {
                if (status.containsKey(tileId)) {
                    status[tileId]?.put(formId, Resource.Loading())
                    loadFormDataStatus[tileId]!!.postValue(status)
                } else {
                    // Calling (5, 12) and then (5, 13) leaves {5: {12: Loading, 13: Loading}}.
                    status[tileId] = mutableMapOf(formId to Resource.Loading())
                    loadFormDataStatus[tileId]!!.postValue(status)
                }
            } else {
                loadFormDataStatus[tileId]!!.postValue(mutableMapOf(tileId to mutableMapOf(formId to Resource.Loading())))
            }
        } else {
            // The constructor sets the value at once, unlike postValue, so a fetch launched right
            // after this call finds a non-null value.
            loadFormDataStatus[tileId] = MutableLiveData(
                    mutableMapOf(
                        tileId to mutableMapOf(
                            formId to Resource.Loading()
                        )
                    )
                )
        }
    }

    /**
     * Creates the entry only once, so later calls keep the existing LiveData and its observers.
     */
    private fun setRouletteQuestionsAndImagesLiveData(tileId: Int) {
        if (!rouletteQuestionsAndImages.containsKey(tileId)) {
            rouletteQuestionsAndImages[tileId] = MutableLiveData()
        }
    }

    /**
     * qsFormEl names the JSON field that holds each question's title, while "Id" holds its record
     * id.
     */
    fun getRouletteQuestionsFormInfo(
        formId: Int = 0,
        appId: Int,
        tileId: Int = 0,
        qsFormEl: String
    ) = viewModelScope.launch {
        val status = loadFormDataStatus[tileId]!!.value!!
        status[tileId]!![formId] = Resource.Loading()
        loadFormDataStatus[tileId]!!.postValue(status)

        val res = homeRepository.getFormInfo(formId = formId, appId = appId, tileId = tileId)
        val resBody = res.body()
        if (res.isSuccessful &&
            resBody != null &&
            !resBody.asString.isNullOrEmpty()
        ) {
            // The body's string value is itself JSON array text, which is parsed into one
            // JsonObject per question.
            val list = Gson().fromJson(resBody.asString, Array<JsonObject>::class.java)

            val questionList = mutableListOf<RouletteQuestionsTb>()
            list.toList().forEach { jsonObj ->
                val item = jsonObj.asJsonObject
                RouletteQuestionsTb().apply {
                    id = item.get("Id").asInt
                    this.tileId = tileId
                    title = item.get(qsFormEl).asString
                    questionList.add(this)
                }
            }
            // Questions are written to the local table. Observers get them only through a later
            // getRouletteQuestionsAndImages call, not from this method.
            homeRepository.insertRouletteQuestions(questionList)

            status[tileId]!!.put(formId, Resource.Success())
            loadFormDataStatus[tileId]!!.postValue(status)
        } else {
            // The error carries an empty message, and only the SERVER_ERROR type tells observers
            // what failed.
            status[tileId]!![formId] = Resource.Error("", null, ErrorType.SERVER_ERROR)
            loadFormDataStatus[tileId]!!.postValue(status)
        }
    }

    /**
     * qsIdFormEl names the field linking each image to its question id, and qsImgFormEl the field
     * holding the image URL.
     */
    fun getRouletteQuestionImagesFormInfo(
        formId: Int = 0,
        appId: Int,
        tileId: Int = 0,
        qsIdFormEl: String,
        qsImgFormEl: String
    ) =
        viewModelScope.launch {
            val status = loadFormDataStatus[tileId]!!.value!!
            status[tileId]!![formId] = Resource.Loading()
            loadFormDataStatus[tileId]!!.postValue(status)

            val res = homeRepository.getFormInfo(formId = formId, appId = appId, tileId = tileId)
            val resBody = res.body()
            if (res.isSuccessful && resBody != null && !resBody.asString.isNullOrEmpty()) {
                val list = Gson().fromJson(resBody.asString, Array<JsonObject>::class.java)
                val imageList = mutableListOf<RouletteImages>()
                list.toList().forEach { jsonObj ->
                    val item = jsonObj.asJsonObject
                    RouletteImages().apply {
                        // the picture's record id keys the row (as the questions' rows) and names the picture in an answer
                        id = item.get("Id").asInt
                        imageId = id
                        imageUrl = item.get(qsImgFormEl).asString
                        questionId = item.get(qsIdFormEl).asInt
                        this.tileId = tileId
                        imageList.add(this)
                    }
                }

                homeRepository.insertRouletteImages(imageList)

                status[tileId]!!.put(formId, Resource.Success())
                loadFormDataStatus[tileId]!!.postValue(status)
            } else {
                status[tileId]!![formId] = Resource.Error("", null, ErrorType.SERVER_ERROR)
                loadFormDataStatus[tileId]!!.postValue(status)
            }
        }


    /**
     * Posts only if setFormDataStatus already created the tile's LiveData, and otherwise the
     * loaded rows are dropped.
     */
    fun getRouletteQuestionsAndImages(tileId: Int) = viewModelScope.launch {
        val data = homeRepository.getRouletteQuestionAndImages(tileId)
        if (rouletteQuestionsAndImages.containsKey(tileId)) {
            rouletteQuestionsAndImages[tileId]?.postValue(data)
        }
    }

    fun updateSelectedRouletteImage(rouletteImage: RouletteImages) = viewModelScope.launch {
        homeRepository.updateSelectedRouletteImage(rouletteImage)
    }

    fun sendRouletteSelectedItem(
        rouletteData: RouletteData,
        rouletteImage: RouletteImages
    ) = viewModelScope.launch {
        homeRepository.sendRouletteSelectedItem(rouletteData, rouletteImage)
    }


    /**
     * Nothing is posted or stored when offline, when the response is null or unsuccessful, or when
     * the body is null.
     */
    fun getDynamicFormData(tileId: Int, itemName: String, url: String, method: String)=
        viewModelScope.launch {
            sliderOnline[tileId] = MutableLiveData()
            if (hasInternetConnection()) {
                val res = homeRepository.getDynamicFormData(url,method)
                if (res!=null&&res.isSuccessful && res.body() != null) {
                    val qMedia = mutableListOf<String>()
                    val sliderList = mutableListOf<String>()
                    val profileResult = DynamicApiResult()
                    // The tile id becomes the cache key, so tile 7 is stored under apiAddress "7"
                    // and a later call for it overwrites that result.
                    profileResult.apiAddress = tileId.toString()
                    with(res.body()!!) {
                        // An array or object is cached as its serialized JSON text. A primitive is
                        // read as a string. The result is stored under the tile id as
                        // apiAddress.
                        if (!isJsonPrimitive) {
                            profileResult.result = toString()
                        } else {
                            profileResult.result = asString
                        }

                        homeRepository.insertApiResult(profileResult)
                    }
                }
            }
        }


    /**
     * Posts Loading first. When offline, on an unsuccessful response or on a null body, no further
     * value is posted, and a successful body is also cached under the link itself.
     */
    fun callTextLinkApi(apiLink: String) = viewModelScope.launch {
        stringApiResponse[apiLink]?.postValue(Resource.Loading())

        if (hasInternetConnection()) {
            val res = homeRepository.callTextLinkApi(apiLink)
            if (res.isSuccessful) {
                res.body()?.let {
                    stringApiResponse[apiLink]?.postValue(Resource.Success(it))
                    val insertApi = DynamicApiResult()
                    insertApi.apiAddress = apiLink
                    insertApi.result = it
                    homeRepository.insertApiResult(insertApi)
                }
            }
        }
    }

    /**
     * Only a GET method, or a null or empty one, is handled, and any other method makes the call
     * do nothing. pageIndex is passed to the repository to pick the page.
     */
    fun callTemplateApi(
        serverId: Int,
        themeEventData: ThemeEventData,
        templateMethod: String? = ApiMethod.Get.name,
        templateApi: String,
        templateId: Int,
        parentTileTitle: String = "",
        templateNoDataCover: String = "",
        pageIndex: Int,
    ) = viewModelScope.launch {
        val tile = TileAdapterModel().apply {
            title = parentTileTitle
        }
        var fillDataList = mutableListOf<TileAdapterModel>()

        if (templateMethod == ApiMethod.Get.name || templateMethod.isNullOrEmpty()) {
            if (hasInternetConnection()) {
                val res =
                    homeRepository.callTemplateApi(templateApi, pageIndex)
                if (res.isSuccessful) {
                    res.body()?.let { it ->
                        try {
                            // The body is accepted either as a JSON array or as a string holding
                            // array text. Anything else throws and ends in the Failure branch
                            // below.
                            val templateArray = if (it.isJsonArray) {
                                Gson().fromJson(it.asJsonArray, Array<JsonObject>::class.java)
                            } else {
                                Gson().fromJson(it.asString, Array<JsonObject>::class.java)
                            }

                            // keep the first item as reference data for this template key
                            if (!themeEventData.templateKey.isNullOrEmpty() &&
                                templateArray.isNotEmpty() &&
                                !AppSchema.instance.templateReferenceData.containsKey(themeEventData.templateKey)
                            ) {
                                // The reference data is written only when the key has none yet, so
                                // later pages and refreshes never replace it.
                                AppSchema.instance.templateReferenceData[themeEventData.templateKey!!] = templateArray[0].toString()
                            }
                            loadMoreIcon[templateApi]?.postValue(templateArray.size)

                            // A first page (pageIndex 1 or below) is processed even when empty, so
                            // page 1 with [] still goes through templateDataProcess, while page 2
                            // with [] falls to the else branch.
                            if (templateArray.isNotEmpty() || pageIndex <= 1) {
                                templateDataProcess(
                                    serverId,
                                    themeEventData,
                                    templateApi,
                                    templateId,
                                    templateArray,
                                    parentTileTitle,
                                    templateNoDataCover,
                                    pageIndex
                                )
                            } else {
                                // an empty later page clears its cached result
                                var profileResult = DynamicApiResult()
                                // The cache id joins address, server id and page, so "list" with
                                // server 4 and page 2 gives "list4/page=2". The cleared row is
                                // written back rather than deleted.
                                homeRepository.getTemplateResultById("$templateApi$serverId/page=$pageIndex")
                                    ?.let { me ->
                                        profileResult = me
                                        profileResult.apply {
                                            result = ""
                                            rawData = ""
                                        }
                                        homeRepository.insertTemplateResult(profileResult)
                                    }
                            }
                        } catch (e: Exception) {
                            // Parsing and processing errors are logged and reported as Failure
                            // rather than propagated.
                            Log.d("CallTemplateApi", "Error in DataParsing : ${'{'}$e${'}'}")
                            templateState[templateApi]?.postValue(TemplateServiceStatus.Failure)
                        }
                    }
                } else {
                    // HTTP 408 (Request Timeout) is reported as a connection problem, and every
                    // other error code as Failure.
                    if (res.code() == 408) {
                        templateState[templateApi]?.postValue(TemplateServiceStatus.InternetProblem)
                    } else {
                        templateState[templateApi]?.postValue(TemplateServiceStatus.Failure)
                    }
                }
            } else {
                templateState[templateApi]?.postValue(TemplateServiceStatus.InternetProblem)
            }
        }
    }

    fun getTemplateResult(apiAddress: String) = viewModelScope.launch {
        templateRes.postValue(homeRepository.getTemplateResult(apiAddress))
    }


    /**
     * Runs in its own coroutine, so callTemplateApi returns without waiting for processing to
     * finish.
     */
    fun templateDataProcess(
        serverId: Int,

        themeEventData: ThemeEventData,


        templateApi: String,
        templateId: Int,
        templateChildes: Array<JsonObject>,
        parentTileTitle: String = "",
        templateNoDataCover: String,
        pageIndex: Int,
    ) = viewModelScope.launch {
        this@HomeViewModel.templateDataProcessTask(
            parentTileTitle,
            templateId,
            serverId,
            templateChildes,
            themeEventData,
            pageIndex,
            templateApi
        )
    }

    fun getTemplateLastpage(name: String) = viewModelScope.launch {
        templateLastPage.postValue(homeRepository.getTemplateLastPage(name))
    }

    /**
     * name is the cache id whose results for the given page are loaded, and the result is posted
     * only when a template entry exists for templateApi.
     */
    fun getTemplateResultLikeId(templateApi: String, name: String, page: Int) =
        viewModelScope.launch {
            template[templateApi]?.apply {
                postValue(homeRepository.getTemplateResultLikeId(name, page))
            }

        }

    fun removeObjRequest(id: String, templateApi: String, childId: Int, page: Int) =
        viewModelScope.launch {
            // Only fields marked with @Expose are read and written, so the rewritten result keeps
            // only those fields of TileAdapterModel.
            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

            homeRepository.getTemplateResultById(id)?.let { rememberResult ->
                gson.fromJson(rememberResult.result, TileAdapterModel::class.java)?.let { tile ->
                    val lastList = tile.childs
                    val childList = lastList?.toMutableList()
                    // Removes only the first child with a matching id. When no child matches, the
                    // result is still rewritten unchanged, and when childs is null it stays null.
                    val requestedChild = childList?.find {
                        it.id == childId
                    }

                    if (requestedChild != null) {
                        childList.remove(requestedChild)
                    }

                    with(gson) {
                        tile.childs = childList
                        rememberResult.result = toJson(tile)
                        // rawData is emptied so the stored row keeps only the rewritten result.
                        rememberResult.rawData = ""

                        homeRepository.insertTemplateResult(rememberResult)

                        // reload the current page of the template, or the requested one if none is tracked
                        if (templatePageIndex[templateApi]?.value == null) {
                            template[templateApi]?.apply {
                                postValue(homeRepository.getTemplateResultLikeId(id, page))
                            }
                        } else {
                            template[templateApi]?.apply {
                                postValue(
                                    homeRepository.getTemplateResultLikeId(
                                        id,
                                        templatePageIndex[templateApi]?.value!!
                                    )
                                )
                            }
                        }

                    }
                }
            }
        }

    fun deleteEmptyTemplatePage(apiAddress: String, pageIndex: Int) = viewModelScope.launch {
        homeRepository.deleteEmptyTemplatePage(apiAddress, pageIndex)
    }


    /**
     * Only appends to an in-memory list, and the same address can be added many times.
     */
    fun addTemplateRefreshStack(templateApi: String) = viewModelScope.launch {
        templatePageRefresh.add(templateApi)
    }

    /**
     * With refKey "city", a key such as "form_city_3" matches and its element is rebuilt.
     */
    fun reCreateTemplatesByRefKey(refKey: String) {
        keyElementsPair.forEach {
            if (it.key.contains("_" + refKey + "_"))
                it.value.first.reCreateElement(it.value.second)
        }
    }

    // A multi roulette's answers are kept in app_events, one row per question.
    fun deleteEventByRouletteQuestionId(rouletteQuestionId: Int) = viewModelScope.launch {
        // Uses the same event name that updateRouletteQuestionAnswer writes, so it clears that
        // question's stored answer.
        homeRepository.db.appEventsDao.clearAppEventTable("RouletteQuestion_$rouletteQuestionId")
    }

    fun updateRouletteQuestionAnswer(
        rouletteQuestionId: Int, firstPart: Int, secondPart: Int, thirdPart: Int, forthPart: Int,
        correctAnswer: Int, someAnswerIsCorrect: Int, isQuestionShown: Int, timeInMilli: Long
    ) = viewModelScope.launch {
        // mapOf keeps insertion order, so Gson writes the fields in this order, e.g.
        // {"firstPart":1,"secondPart":0,...,"timeInMilli":1500}.
        val answer = mapOf(
            "firstPart" to firstPart, "secondPart" to secondPart, "thirdPart" to thirdPart, "forthPart" to forthPart,
            "correctAnswer" to correctAnswer, "someAnswerIsCorrect" to someAnswerIsCorrect,
            "isQuestionShown" to isQuestionShown, "timeInMilli" to timeInMilli
        )
        // Question 9's answer is saved under event name "RouletteQuestion_9".
        homeRepository.upsertAppEvent(AppEvents(eventName = "RouletteQuestion_$rouletteQuestionId", eventData = Gson().toJson(answer)))
    }
}
