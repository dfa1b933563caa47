/*
 * Shows one home-screen tile whose content comes from a server template. The row view is inflated
 * once. Each creation works out a template key, sets up LiveData entries for that key in
 * HomeViewModel and observes them. Page changes ask the view model for stored results, which are
 * merged into TileAdapterModel rows for TemplateMainAdapter. The state LiveData swaps in loading,
 * failure or no-data tiles. The load-more button and the adapter callback both send page numbers
 * back to the view model, so the key-indexed maps in HomeViewModel are the state this element
 * shares with the requests it starts.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.template

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.model.NameValue
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.themeBuilder.ApiMethod
import org.welvoria.school.model.themeBuilder.ScrollMode
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.schema.TemplateServiceStatus
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.jetbrains.anko.runOnUiThread

/**
 * Everything is taken from the HomeElementInterface passed in. createElement runs from init and
 * again from reCreateElement, and each run registers a fresh set of LiveData entries and observers
 * for the same view.
 */
class TemplateHomeElement(homeElementInterface: HomeElementInterface) :
    HomeElementsBase(homeElementInterface) {
    //UI Members
    private val parentView: FrameLayout
    private val context: Context
    private val data: TileAdapterModel
    private val mainViewModel: MainViewModel
    private val viewModel: HomeViewModel
    private val lifecycleOwner: LifecycleOwner
    /**
     * Copied from the interface's child fragment manager; no other member of this class reads it.
     */
    private var fragmentManager: FragmentManager
    /**
     * Starting page for every template request. Nothing in this class changes it, so it is always
     * 1.
     */
    private var pageIndex = 1
    //View
    private var templateView: View
    //Holds previous template results for prevent more process on job
    private var currentTemplateRes: MutableList<String>? = mutableListOf()
    /**
     * The view this element last added to the parent. It is removed before the next add, so a
     * recreation does not attach the row twice.
     */
    private var lastView: View? = null

    init {
        this.parentView = homeElementInterface.parentView
        this.context = homeElementInterface.context
        this.data = homeElementInterface.rowData
        this.mainViewModel = homeElementInterface.mainViewModel
        this.viewModel = homeElementInterface.viewModel
        this.lifecycleOwner = homeElementInterface.lifecycleOwner
        this.fragmentManager = homeElementInterface.childFragmentManager
        // Inflated with attachToRoot false, so the view is only placed in the layout when
        // createElement calls addToParent.
        this.templateView = LayoutInflater.from(context).inflate(
            R.layout.row_home_template_itemview,
            parentView,
            false
        )
        createElement(homeElementInterface)
    }

    override fun reCreateElement(homeElementInterface: HomeElementInterface) {
        createElement(homeElementInterface)
    }

    /**
     * The order matters. The template key is worked out first, then the LiveData entries are
     * replaced, then the observers are attached, and only then is the view added. The values
     * posted here arrive on the main thread after this method returns, so the new observers
     * receive them.
     */
    private fun createElement(homeElementInterface: HomeElementInterface) {
        val apiAdapter = NameValue()
        //Get template data
        val themeEventData = Gson().fromJson(data.eventData, ThemeEventData::class.java)

        // A width of 0 shrinks the container to 1x1 pixels, which hides the row without removing
        // it. Any other value sets the width of the inflated view directly.
        if (data.tileImageWidth == 0) {
            val layoutParams = LinearLayout.LayoutParams(1, 1)
            val row = templateView.findViewById<LinearLayout>(R.id.ll_template_container)
            row.layoutParams = layoutParams
        } else templateView.layoutParams.width = data.tileImageWidth

        //Set Recycler Mode
        val scrollMode = themeEventData.scrollMode ?: ScrollMode.Vertical
        //Init Safe RecyclerView
        val layoutManager = LinearLayoutManager(context)
        // Only the Horizontal mode gives a horizontal list, and that list is also laid out in
        // reverse. A missing mode falls back to Vertical.
        layoutManager.orientation =
            if (scrollMode != ScrollMode.Horizontal.value) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        layoutManager.reverseLayout = scrollMode == ScrollMode.Horizontal.value
        templateView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
        // Turned off so the list does not take part in nested scrolling inside the scrolling home
        // page that holds it.
        templateView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false
        //Resolve template api key
        val mainRecycler = templateView.findViewById<RecyclerView>(R.id.rc_cat_row)
        // When an api is given, the key comes from createTemplateApi. Otherwise the template id as
        // a string becomes the key, and the local template processing below runs right away.
        val templateApi = if (themeEventData.api.isNullOrEmpty().not()) {
            createTemplateApi(
                themeEventData.api ?: "",
                data.serverId,
                data.eventData,
                viewModel.baseProfile.value
            )
        } else {
            // Inside also, url is the template id string, and it is also the value that
            // templateApi ends up with.
            themeEventData.templateId.toString().also { url ->
                viewModel.templatePageIndex[url] = MutableLiveData()
                // postValue sets the value later on the main thread, so reading value at the
                // templateDataProcess call may still give null. That is why the call falls back to
                // pageIndex (1).
                viewModel.templatePageIndex[url]?.postValue(pageIndex)
                val res = AppSchema.instance

                val dataModelObject = Gson().fromJson(data.eventData, JsonObject::class.java)
                val listOfDataModels: MutableList<JsonObject> = mutableListOf()
                // If the event data names a PrevTemplate id and AppSchema already holds a result
                // for that id, the stored result is parsed and passed on as the only child. If
                // there is no stored result, an empty array is passed.
                if (dataModelObject.has("PrevTemplate")) {
                    val prevTemplateId = dataModelObject["PrevTemplate"].asInt
                    if (res.templateAdapterResult.containsKey(prevTemplateId)) {
                        listOfDataModels.add(
                            Gson().fromJson(
                                res.templateAdapterResult[prevTemplateId],
                                JsonObject::class.java
                            )
                        )
                    }
                }
                viewModel.templateDataProcess(
                    serverId = data.serverId,
                    themeEventData = themeEventData,
                    templateApi = url,
                    templateId = themeEventData.templateId,
                    templateChildes = listOfDataModels.toTypedArray(),
                    parentTileTitle = data.title,
                    templateNoDataCover = data.coverUrl,
                    pageIndex = viewModel.templatePageIndex[url]?.value ?: pageIndex,
                )

            }
        }
        // The key used here is the raw api field, not the resolved templateApi, so elements built
        // from a template id register under the same key.
        viewModel.keyElementsPair[themeEventData.api ?: ""] = Pair(this, homeElementInterface)

        //Load more
        templateView.findViewById<TextView>(R.id.iv_load_more)
            .setOnClickListener {
                // Only a page that is already known is moved forward. Posting page + 1 fires
                // observeTemplatePage, which asks the view model for that page. Until then the
                // loader animation replaces the load-more text.
                val page = viewModel.templatePageIndex[templateApi]?.value
                page?.let {
                    //Show Loading
                    templateView.findViewById<LottieAnimationView>(R.id.dot_loading_template).visibility =
                        View.VISIBLE
                    templateView.findViewById<TextView>(R.id.iv_load_more).visibility = View.GONE
                    viewModel.templatePageIndex[templateApi]?.postValue(page + 1)
                }
            }
        //Create Items
        viewModel.addTemplateRefreshStack(templateApi)
        // These replace any entries already stored under this key, including the page entry
        // created in the template-id branch above. Observers attached to older instances stop
        // getting updates from the view model.
        viewModel.template[templateApi] = MutableLiveData()
        viewModel.templateState[templateApi] = MutableLiveData()
        viewModel.templatePageIndex[templateApi] = MutableLiveData()
        viewModel.templatePageMustBeRefresh[templateApi] = false
        viewModel.loadMoreIcon[templateApi] = MutableLiveData()
        // Posting Pending triggers the state observer below, which shows a loading tile until
        // results or a failure arrive.
        viewModel.templatePageIndex[templateApi]?.postValue(pageIndex)
        viewModel.templateState[templateApi]?.postValue(TemplateServiceStatus.Pending)
        // The adapter name joins the key and the server id as strings, for example key "12" and
        // server id 7 give "127". That name also prefixes the page entries removed in
        // observeLoadMoreIcon.
        apiAdapter.name = templateApi + data.serverId
        //Create Adapter
        val adapter = TemplateMainAdapter(homeElementInterface, templateApi, apiAdapter.name) { id ->
            viewModel.callTemplateApi(
                serverId = data.serverId,
                themeEventData = themeEventData,
                templateMethod = themeEventData.method ?: ApiMethod.Get.name,
                templateApi = templateApi,
                templateId = themeEventData.templateId,
                parentTileTitle = data.title,
                templateNoDataCover = data.coverUrl,
                pageIndex = id
            )
        }
        mainRecycler.adapter = adapter
        //Add Animation Change Event
        val anim = mainRecycler.itemAnimator
        anim?.addDuration = 200
        mainRecycler.itemAnimator?.removeDuration = 200
        /**
         * Main Observers
         */
        apiAdapter.value = adapter
        // All three observers close over the same adapter and key, so every update for this
        // template goes to this element's list.
        observeLoadMoreIcon(apiAdapter.name, templateApi, themeEventData)
        observeTemplatePage(apiAdapter, templateApi, themeEventData, adapter)
        observeTemplate(apiAdapter, templateApi, themeEventData, adapter)
        viewModel.templateState[templateApi]?.observe(
            lifecycleOwner
        ) { state ->
            state?.let {
                when (it) {
                    TemplateServiceStatus.Pending -> {
                        data.tileStatus = TileStatus.LOADING
                        callTemplatePending(
                            templateApi = templateApi,
                            data.serverId,
                            adapter
                        )
                    }
                    // A failure only replaces the list when it is empty or still starts with a
                    // loading tile. Rows that are already loaded stay on screen.
                    TemplateServiceStatus.Failure -> {
                        //Stop update if adapter already shows loaded items
                        val previousList = adapter.differ.currentList
                        if (previousList.isNotEmpty()) {
                            if (previousList[0].tileStatus != TileStatus.LOADING) {
                                return@observe
                            }
                        }
                        data.tileStatus = TileStatus.FAILURE
                        callTemplateFailed(
                            templateApi = templateApi,
                            data.serverId,
                            themeEventData,
                            data.title,
                            data.coverUrl,
                            adapter,
                            context.getString(R.string.receive_data_error)
                        )
                    }
                    // Same guard as Failure, but the message shown is the network error string.
                    TemplateServiceStatus.InternetProblem -> {
                        //Stop update if adapter already shows loaded items
                        val previousList = adapter.differ.currentList
                        if (previousList.isNotEmpty()) {
                            if (previousList[0].tileStatus != TileStatus.LOADING) {
                                return@observe
                            }
                        }
                        data.tileStatus = TileStatus.FAILURE
                        callTemplateFailed(
                            templateApi = templateApi,
                            data.serverId,
                            themeEventData,
                            data.title,
                            data.coverUrl,
                            adapter,
                            context.getString(R.string.network_error)
                        )
                    }
                    else -> {
                        data.tileStatus = TileStatus.COMPLETE
                    }
                }
            } ?: run {
                data.tileStatus = TileStatus.COMPLETE
            }
        }

        //Add View To Parent
        lastView?.let {
            removeFromParent(it)
        }
        lastView = templateView
        addToParent(templateView)
    }


    /**
     * Template Main Observers
     */
    private fun observeTemplatePage(
        apiAdapter: NameValue,
        templateApi: String,
        themeEventData: ThemeEventData,
        adapter: TemplateMainAdapter
    ) {
        // Each page value, including the first posted value of 1, asks the view model for the
        // stored result of that page under the adapter name.
        viewModel.templatePageIndex[templateApi]?.observe(
            lifecycleOwner
        ) { page ->
            page?.let {
                viewModel.getTemplateResultLikeId(
                    templateApi,
                    apiAdapter.name,
                    it
                )
            }
        }
    }

    /**
     * The value observed is compared as a page count. The load-more row is shown only when
     * showLoadMore is set, the count is at least 2 and the list can scroll vertically. A
     * horizontal list therefore never shows it.
     */
    private fun observeLoadMoreIcon(apiAddress: String, templateApi: String, themeEventData: ThemeEventData) {
        viewModel.loadMoreIcon[templateApi]?.observe(
            lifecycleOwner
        ) { id ->
            id?.let {
                templateView.findViewById<TextView>(R.id.iv_load_more).visibility = View.VISIBLE
                //Loader
                templateView.findViewById<LottieAnimationView>(R.id.dot_loading_template)
                    .visibility = View.GONE
                templateView.findViewById<LinearLayout>(R.id.ll_load_more).visibility =
                    if (!themeEventData.showLoadMore) {
                        View.GONE
                    } else {
                        // For example, with showLoadMore on and a vertical list, 3 shows the row
                        // while 1 hides it.
                        if (it >= 2) {
                            if (templateView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager?.canScrollVertically() == false) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                        } else {
                            View.GONE
                        }
                    }
                //Remove Unnecessary Pages
                if (id < 2) {
                    val pageId = viewModel.templatePageIndex[templateApi]?.value
                    pageId?.let {
                        if (pageId > 1) {
                            templateView.findViewById<LinearLayout>(R.id.ll_load_more).visibility =
                                View.GONE
                            viewModel.deleteEmptyTemplatePage("${apiAddress}/page=$pageId", pageId)
                        }
                    }

                }
            }
        }
    }

    /**
     * An empty or null result hides load-more and requests the current page. A non-empty result is
     * rendered only when its content differs from the cached copy, and then the current page is
     * requested again.
     */
    private fun observeTemplate(
        apiAdapter: NameValue,
        templateApi: String,
        themeEventData: ThemeEventData,
        templateAdapter: TemplateMainAdapter
    ) {
        viewModel.template[templateApi]?.observe(
            lifecycleOwner
        ) { templateResult ->
            if (templateResult.isNullOrEmpty().not()) {
                if (currentTemplateRes != templateResult) {
                    // The items are copied instead of keeping a reference, so a list changed later
                    // at its source does not also change the cached copy used in the comparison.
                    currentTemplateRes?.clear()
                    // Cant assign items of one list to another list with "=" operator
                    templateResult.forEach { item ->
                        currentTemplateRes?.add(item)
                    }
                    // The !! on the page value throws if no page has been posted yet. The catch
                    // then logs it, and both the rendering and the request are skipped.
                    try {
                        observeTemplateRes(
                            templateResult,
                            themeEventData,
                            templateApi,
                            templateAdapter,
                            viewModel.templatePageIndex[templateApi]?.value!!
                        )
                        //Request template data
                        viewModel.callTemplateApi(
                            serverId = data.serverId,
                            themeEventData = themeEventData,
                            templateMethod = themeEventData.method ?: ApiMethod.Get.name,
                            templateApi = templateApi,
                            templateId = themeEventData.templateId,
                            parentTileTitle = data.title,
                            templateNoDataCover = data.coverUrl,
                            pageIndex = viewModel.templatePageIndex[templateApi]?.value!!
                        )
                    } catch (e: Exception) {
                        Log.e("checkTemplate", "Adapter Reload Problem {$e}")
                        Log.e("checkTemplate", "Adapter Reload Problem" + e.message)
                    }
                }
            } else {
                //Hide Load More
                templateView.findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.GONE
                //Request template data
                viewModel.callTemplateApi(
                    serverId = data.serverId,
                    themeEventData = themeEventData,
                    templateMethod = themeEventData.method ?: ApiMethod.Get.name,
                    templateApi = templateApi,
                    templateId = themeEventData.templateId,
                    parentTileTitle = data.title,
                    templateNoDataCover = data.coverUrl,
                    pageIndex = viewModel.templatePageIndex[templateApi]?.value ?: pageIndex
                )
            }
        }
    }

    /**
     * Builds the adapter items from the template results.
     */
    private fun observeTemplateRes(
        templateResult: List<String>,
        themeEventData: ThemeEventData,
        templateApi: String,
        adapter: TemplateMainAdapter,
        page: Int
    ) {
        // Only fields marked with Gson's Expose annotation are read from each result string. The
        // children of every result are merged into one parent tile, and the parent takes the title
        // of the last result that had children.
        if (templateResult.isNotEmpty()) {
            val mGson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            //Create Giant Parent Tile
            val parentTile = TileAdapterModel()
            //Fill Parent Tile
            templateResult.forEach {
                val result = mGson.fromJson(it, TileAdapterModel::class.java)
                result?.let { res ->
                    if (res.childs != null) {
                        parentTile.childs?.addAll(res.childs!!)
                        parentTile.title = res.title
                    }
                }
            }

            if (parentTile.childs?.isNotEmpty() == true) {
                context.runOnUiThread {
                    // In vertical mode, or with no mode set, each merged child becomes its own row
                    // holding that child's children. For example, results with 2 and 3 children
                    // give 5 rows. In horizontal mode, all of those grandchildren go into a single
                    // tile.
                    if (themeEventData.scrollMode == null || themeEventData.scrollMode != ScrollMode.Horizontal.value) {
                        //submit final list
                        val finalList: MutableList<TileAdapterModel> = mutableListOf()
                        //Create Items From Server Result
                        parentTile.childs!!.toMutableList().forEach {
                            val tileAdapter = TileAdapterModel().apply {
                                title = data.title
                                // Throws if a merged child has no children list.
                                childs!!.addAll(it.childs!!)
                                description = "ScrollVertical"
                            }
                            finalList.add(tileAdapter)
                        }
                        adapter.differ.submitList(finalList)
                    } else {
                        val tileAdapter = TileAdapterModel().apply {
                            title = data.title
                            parentTile.childs!!.toMutableList().forEach {
                                childs!!.addAll(it.childs!!)
                            }
                            description = "ScrollHorizontal"
                        }
                        //submit final list
                        val finalList: MutableList<TileAdapterModel> = mutableListOf()
                        finalList.add(tileAdapter)
                        adapter.differ.submitList(finalList)
                    }
                }
            } else {
                // With no children at all, load-more is hidden. The tile then shows either a cover
                // tile that carries the template request data as JSON, or, when isRemoveNoData is
                // set, a bare NO_DATA tile.
                MApp.applicationContext().runOnUiThread {
                    //Hide LoadMore
                    templateView.findViewById<LinearLayout>(R.id.ll_load_more).visibility =
                        View.GONE
                    parentTile.coverUrl = data.coverUrl
                    parentTile.description = "ScrollVertical"
                    //Set Template Data
                    val tileData = TemplateData(
                        themeEventData,
                        templateApi,
                        data.serverId,
                        data.title,
                        data.coverUrl
                    )
                    // The no-data tile keeps the parent's image size so it takes the same space as
                    // the template row.
                    if (themeEventData.isRemoveNoData.not()) {
                        parentTile.eventData = Gson().toJson(tileData)
                        parentTile.tileImageWidth = data.tileImageWidth
                        parentTile.tileImageHeight = data.tileImageHeight
                        adapter.differ.submitList(listOf(parentTile))
                    } else {
                        val noDataViewItem = TileAdapterModel().apply {
                            tileStatus = TileStatus.NO_DATA
                            description = "ScrollVertical"
                        }
                        adapter.differ.submitList(listOf(noDataViewItem))
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole list with a single loading tile. The state observer reads this as loading
     * when it decides whether a later failure may replace the list.
     */
    private fun callTemplatePending(templateApi: String, serverId: Int, adapter: TemplateMainAdapter) {
        MApp.applicationContext().runOnUiThread {
            //Show loading tile
            val tileAdapter = TileAdapterModel().apply {
                tileStatus = TileStatus.LOADING
                description = "ScrollVertical"
            }
            adapter.differ.submitList(listOf(tileAdapter))
        }
    }

    /**
     * Replaces the whole list with one failure tile titled with the given message. Its eventData
     * holds the template request parameters serialized as TemplateData.
     */
    private fun callTemplateFailed(
        templateApi: String, serverId: Int,
        themeEventData: ThemeEventData, parentTileTitle: String, templateNoDataCover: String,
        adapter: TemplateMainAdapter, problemTitle: String
    ) {
        MApp.applicationContext().runOnUiThread {
            //Show error tile
            val tileData = TemplateData(
                themeEventData,
                templateApi,
                serverId,
                parentTileTitle,
                templateNoDataCover
            )
            val errorTile = TileAdapterModel().apply {
                title = problemTitle
                tileStatus = TileStatus.FAILURE
                description = "ScrollVertical"
                eventData = Gson().toJson(tileData)
            }
            adapter.differ.submitList(listOf(errorTile))
        }
    }


}
