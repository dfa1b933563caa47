/*
 * Data source for the home screen's templates. It holds cached template API results in the
 * template-builder DAO, read live or once and by page. It also covers the dynamic API calls that
 * produce those results, rate info, the event data of full tiles, and the multi roulette's
 * questions, images and saved choice. Network calls and local writes are separate methods, and
 * insertTemplateResult and insertApiResult both go to the same DAO insert.
 */
package org.welvoria.school.mvvm.data.repository.home

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteImages
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteQuestionsTb
import org.welvoria.school.mvvm.data.models.local.enums.ApiMethod
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** The home page: templates and their stored results, rates, roulettes, and the server data they show. */
class HomeRepository(db: AppDatabase) : BaseRepository(db) {
    /**
     * A getter, so the DAO is read from db at each use.
     */
    private val templates get() = db.templateBuilderDao

    fun getRateInfo(rateId: String) = db.rateDao.getRateInfo(rateId)

    /**
     * Uses the tile id as the key of a template result, the same lookup as
     * getLiveTemplateResultById.
     */
    fun getSliderMedia(tileId: String) = templates.getLiveTemplateResultById(tileId)

    fun getLiveTemplateResultById(apiAddress: String) = templates.getLiveTemplateResultById(apiAddress)

    fun getLiveTemplateResultLikeId(apiAddress: String, cPage: Int) = templates.getLiveTemplateResultLikeId(apiAddress, cPage)

    suspend fun getFormInfo(formId: Int, appId: Int, tileId: Int) = RetrofitInstance.api.getFormInfo(formId, appId, tileId)

    suspend fun insertRouletteQuestions(questions: List<RouletteQuestionsTb>) = db.rouletteDao.insertRouletteQuestions(questions)

    /** The server's pictures replace the stored ones, each keeping whether the user has chosen it. */
    suspend fun insertRouletteImages(images: List<RouletteImages>) = db.rouletteDao.run {
        // Finds which incoming ids are already marked chosen before the insert overwrites them;
        // e.g. with ids 4, 5 and 6 and only 5 stored as chosen, only 5 is inserted with selected
        // true.
        val chosen = getSelectedRouletteImageIds(images.map { it.id })
        insertRouletteImages(images.onEach { it.selected = it.id in chosen })
    }

    suspend fun getRouletteQuestionAndImages(tileId: Int) = db.rouletteDao.getRouletteQuestionAndImages(tileId)

    /**
     * Sets selected to true on the passed object itself, then updates that row.
     */
    suspend fun updateSelectedRouletteImage(image: RouletteImages) = db.rouletteDao.updateSelectedRouletteImage(image.apply { selected = true })

    /** Saves the user's pick as a record of the roulette's form: the question and the image chosen. */
    suspend fun sendRouletteSelectedItem(rouletteData: RouletteData, image: RouletteImages) =
        RetrofitInstance.api.saveFormData(
            rouletteData.id, mapOf("QuestionId" to image.questionId.toString(), "ImageId" to image.imageId.toString())
        )

    /**
     * Any method text other than exactly "POST" is sent as a GET with no page index;
     * postDynamicApi is passed only the URL.
     */
    suspend fun getDynamicFormData(url: String, method: String) =
        if (method == ApiMethod.POST.value) RetrofitInstance.api.postDynamicApi(url) else RetrofitInstance.api.callDynamicApi(url, null)

    suspend fun insertApiResult(apiResult: DynamicApiResult) = templates.insertResult(apiResult)

    suspend fun callTextLinkApi(apiLink: String) = RetrofitInstance.api.callTextLinkApi(apiLink)

    /**
     * The same dynamic GET endpoint, here with a page index for paged template results.
     */
    suspend fun callTemplateApi(templateApi: String, pageIndex: Int) = RetrofitInstance.api.callDynamicApi(templateApi, pageIndex)

    suspend fun getTemplateResultById(apiAddress: String): DynamicApiResult? = templates.getTemplateResultById(apiAddress)

    suspend fun insertTemplateResult(result: DynamicApiResult) = templates.insertResult(result)

    /**
     * The same query as getTemplateResultById, without the declared nullable return type.
     */
    suspend fun getTemplateResult(apiAddress: String) = templates.getTemplateResultById(apiAddress)

    suspend fun getTemplateLastPage(apiAddress: String) = templates.getTemplateLastPage(apiAddress)

    suspend fun getTemplateResultLikeId(apiAddress: String, cPage: Int) = templates.getTemplateResultLikeId(apiAddress, cPage)

    /**
     * Takes the same address and page pair as getTemplateResultLikeId.
     */
    suspend fun deleteEmptyTemplatePage(apiAddress: String, cPage: Int) = templates.deleteEmptyTemplatePage(apiAddress, cPage)

    suspend fun getTemplateById(id: Int) = templates.getTemplateById(id)

    suspend fun getTemplateRows(id: Int) = templates.getTemplateRows(id)

    /**
     * Children are looked up by row id; loadRowChildObjects wraps this call.
     */
    suspend fun getRowChildesById(rowId: Int) = templates.getTemplateChildes(rowId)

    suspend fun getFullTiles(serverId: Int) = db.fullTilesDao.get(serverId)

    /** The template ("PrevTemplate" in the tile's event data) whose result this tile's template reads; 0 when none. */
    suspend fun getPrevTemplateIdFromTile(serverId: Int): Int {
        // A missing tile or missing event data gives 0 before any parsing.
        val eventData = getFullTiles(serverId)?.eventData ?: return 0
        // Malformed JSON, a non-object, or a non-numeric PrevTemplate is caught by runCatching and
        // also gives 0; e.g. {"PrevTemplate":12} gives 12.
        return runCatching { Gson().fromJson(eventData, JsonObject::class.java)["PrevTemplate"]?.asInt }.getOrNull() ?: 0
    }
}
