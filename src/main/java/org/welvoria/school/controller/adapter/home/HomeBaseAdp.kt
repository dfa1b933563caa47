package org.welvoria.school.controller.adapter.home

import android.annotation.SuppressLint
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.callTemplateApi
import org.welvoria.school.controller.extention.checkLocalAndFullUrl
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.templateDataProcess
import org.welvoria.school.model.NameValue
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.ApiMethod
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.ScrollMode
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.welvoria.school.mvvm.data.models.local.OnlineSliderEventData
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.schema.TemplateServiceStatus
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerCallBacks
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerView

/**
 * This is the view holder for one home row. The event of each tile decides whether the row shows a
 * banner slider, a list, a template, a form or a roulette.
 */
class HomeBaseAdp(values: MutableMap<String, Any>, containerView: View) :
    MoreViewHolder<RowAdapterModel>(values, containerView) {

    /**
     * The values map must hold "mainViewModel", "viewModel" and "homeFragment" with these types,
     * or construction throws.
     */
    private var mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel
    private var viewModel: HomeViewModel = values["viewModel"] as HomeViewModel
    private var homeFragment: HomeFragment = values["homeFragment"] as HomeFragment
    /**
     * This adapter is built and attached to rc_cat_row on first use only, which is the first
     * ScrollVertical bind. Later binds reuse it.
     */
    private val verticalAdapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            injectValueInAllHolder(mapOf("mainViewModel" to mainViewModel))
            register(
                RegisterItem(
                    R.layout.row_vertical_home,
                    VerticalHolder::class.java
                )
            )
            attachTo(containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
        }
    }

    class SimpleAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            // This returns the value of the lazy built by simpleAdapterLazy for the given
            // RecyclerView.
            return simpleAdapterLazy(mainViewModel, vModel, homeFrag, rc_view).value
        }
    }

    class ScrollHorizontalAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            return scrollHorizontalAdapterLazy(mainViewModel, vModel, homeFrag, rc_view).value
        }
    }

    class TemplateAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            return templateAdapterLazy(mainViewModel, vModel, homeFrag, rc_view).value
        }
    }

    class FormBuilderAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            return formBuilderAdapterLazy(vModel, homeFrag, rc_view).value
        }
    }

    class RollAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            return rollAdapterLazy(vModel, homeFrag, rc_view).value
        }
    }

    class MultiRollAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            vModel: HomeViewModel,
            homeFrag: HomeFragment,
            rouletteData: RouletteData
        ): MoreAdapter {
            return multiRollAdapterLazy(vModel, homeFrag, rouletteData, rc_view).value
        }
    }

    // Sets up the row for each of its tiles according to the tile's event type
    @SuppressLint("SetTextI18n", "CheckResult")
    override fun bindData(data: RowAdapterModel, payloads: List<Any>) {
        // The simple adapter is set up on rc_cat_row and emptied on every bind, whatever the
        // event. This drops the tiles left from a recycled row, and only the fallback branch
        // refills it.
        val simpleAdp = SimpleAdapter().initAdapter(
            containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
            mainViewModel,
            viewModel,
            homeFragment
        )
        simpleAdp.removeAllData()
        // This is a shared global. adapterPosition is RecyclerView.NO_POSITION (-1) when the
        // holder has no current position.
        AppSchema.instance.CURRENT_POSITION = adapterPosition
        Log.d("ScrollPosition", "Bind_" + AppSchema.instance.CURRENT_POSITION)
        // Every tile reconfigures the same rc_cat_row and banner, so when a row holds several
        // tiles the last tile's settings are the ones that stay.
        for (i in data.items.indices) {
            // Each item must be a TileAdapterModel, or the cast throws.
            val event = (data.items[i] as TileAdapterModel).event
            val rowData = (data.items[i] as TileAdapterModel)
            if (event == "Slider" || event == "MiddleSlider") {
                // A null childs throws here. An empty list skips the whole slider setup, leaving
                // the banner and list views as an earlier bind set them.
                if ((data.items[i] as TileAdapterModel).childs!!.isNotEmpty()) {
                    val param = RelativeLayout.LayoutParams(
                        rowData.tileImageWidth,
                        rowData.tileImageHeight
                    )
                    containerView.findViewById<BannerView>(R.id.img_slider_home).layoutParams = param

                    val shimmerParam = FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The shimmer placeholder is 85% of the tile size; a 400x200 tile gives
                    // 340x170.
                    shimmerParam.width = (rowData.tileImageWidth * (0.85)).toInt()
                    shimmerParam.height = (rowData.tileImageHeight * (0.85)).toInt()
                    containerView.findViewById<LinearLayout>(R.id.shimmer_slider_content).layoutParams = shimmerParam

                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder).visibility = View.VISIBLE
                    isShow(true, containerView.findViewById<BannerView>(R.id.img_slider_home))
                    isShow(false, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                    val images = ArrayList<String>()
                    for (indx in (data.items[i] as TileAdapterModel).childs!!.indices) {
                        images.add(
                            checkLocalAndFullUrl(
                                (data.items[i] as TileAdapterModel).childs!![indx].coverUrl
                            )
                        )
                    }
                    // A saved slider position for this serverId is restored. Positions are only
                    // written while pageId is "0", but they are read on any page.
                    if (AppSchema.instance.sliderPositionHistory.containsKey((data.items[i] as TileAdapterModel).serverId)) {
                        val position = AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId]
                        containerView.findViewById<BannerView>(R.id.img_slider_home).setImagesUrlByPosition(
                            images,
                            containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder),
                            (data.items[i] as TileAdapterModel).tileImageWidth,
                            (data.items[i] as TileAdapterModel).tileImageHeight,
                            position!!,
                            object : BannerCallBacks {
                                override fun saveImageViewAtViewModel(
                                    imgView: ImageView,
                                    imgUrl: String
                                ) {
                                }

                                // Slider positions are remembered only for page "0".
                                override fun positionChangeCallBack(position: Int) {
                                    if (mainViewModel.pageId == "0") {
                                        AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId] =
                                            position
                                    }
                                }
                            })
                    } else {
                        containerView.findViewById<BannerView>(R.id.img_slider_home).setImagesUrl(
                            images,
                            containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder),
                            (data.items[i] as TileAdapterModel).tileImageWidth,
                            (data.items[i] as TileAdapterModel).tileImageHeight,
                            object : BannerCallBacks {
                                override fun saveImageViewAtViewModel(
                                    imgView: ImageView,
                                    imgUrl: String
                                ) {
                                }

                                override fun positionChangeCallBack(position: Int) {
                                    if (mainViewModel.pageId == "0") {
                                        AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId] =
                                            position
                                    }
                                }
                            }
                        )
                    }

                    containerView.findViewById<BannerView>(R.id.img_slider_home).setOnItemClickListener(object :
                        BannerView.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            // The images were built from childs in the same order, so a banner
                            // position maps to the child at that index.
                            eventClick((data.items[i] as TileAdapterModel).childs!![position], mainViewModel)
                        }
                    })
                    // keep the middle slider and its tiles for this page
                    if (event == "MiddleSlider") {
                        // Both maps are keyed by pageId, so a later MiddleSlider on the same page
                        // replaces the earlier one.
                        AppSchema.instance.middleSlider[mainViewModel.pageId] =
                            containerView.findViewById<BannerView>(R.id.img_slider_home)
                        AppSchema.instance.sliderTiles[mainViewModel.pageId] =
                            (data.items[i] as TileAdapterModel).childs!!.toList()
                    }
                }
            }
            else if (event == "TemplateSlider") {
                // Gson throws on malformed eventData, which ends the bind of the whole row.
                val onlineSliderData: OnlineSliderEventData = Gson().fromJson(
                    rowData.eventData, OnlineSliderEventData::class.java
                )
                // The api is rewritten before the request, and the same object is later passed to
                // getImagesFromOnlineSlider.
                onlineSliderData.api = onlineSliderData.api.createTemplateApi(
                    rowData.serverId,
                    "",
                    viewModel.baseProfile.value
                )
                viewModel.getDynamicFormData(
                    rowData.serverId,
                    onlineSliderData.imgEl.toString(),
                    onlineSliderData.api,
                    onlineSliderData.method
                )
                val param = RelativeLayout.LayoutParams(
                    (data.items[i] as TileAdapterModel).tileImageWidth,
                    (data.items[i] as TileAdapterModel).tileImageHeight
                )
                containerView.findViewById<BannerView>(R.id.img_slider_home).layoutParams = param

                val shimmerParam = FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                shimmerParam.width = ((data.items[i] as TileAdapterModel).tileImageWidth * (0.85)).toInt()
                shimmerParam.height = ((data.items[i] as TileAdapterModel).tileImageHeight * (0.85)).toInt()
                containerView.findViewById<LinearLayout>(R.id.shimmer_slider_content).layoutParams = shimmerParam

                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder).visibility = View.VISIBLE
                isShow(true, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(false, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                val images = ArrayList<String>()
                // Only the tile's cover is shown until the slider live data delivers the fetched
                // images.
                images.add(checkLocalAndFullUrl(rowData.coverUrl))
                if (AppSchema.instance.sliderPositionHistory.containsKey((data.items[i] as TileAdapterModel).serverId)) {
                    val position = AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId]
                    containerView.findViewById<BannerView>(R.id.img_slider_home).setImagesUrlByPosition(
                        images,
                        containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder),
                        (data.items[i] as TileAdapterModel).tileImageWidth,
                        (data.items[i] as TileAdapterModel).tileImageHeight,
                        position!!,
                        object : BannerCallBacks {
                            override fun saveImageViewAtViewModel(
                                imgView: ImageView,
                                imgUrl: String
                            ) {
                            }

                            override fun positionChangeCallBack(position: Int) {
                                if (mainViewModel.pageId == "0") {
                                    AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId] =
                                        position
                                }
                            }
                        })
                } else {
                    containerView.findViewById<BannerView>(R.id.img_slider_home).setImagesUrl(
                        images,
                        containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder),
                        (data.items[i] as TileAdapterModel).tileImageWidth,
                        (data.items[i] as TileAdapterModel).tileImageHeight,
                        object : BannerCallBacks {
                            override fun saveImageViewAtViewModel(
                                imgView: ImageView,
                                imgUrl: String
                            ) {
                            }

                            override fun positionChangeCallBack(position: Int) {
                                if (mainViewModel.pageId == "0") {
                                    AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId] =
                                        position
                                }
                            }
                        }
                    )
                }
                // Every bind adds one more observer for this serverId. Each observer lives until
                // the fragment's view is destroyed. When fetched data arrives, it replaces the
                // single cover image with the images built from the response.
                viewModel.getSliderLiveData(rowData.serverId.toString()).observe(homeFragment.viewLifecycleOwner, androidx.lifecycle.Observer { res ->
                    containerView.findViewById<BannerView>(R.id.img_slider_home).setImagesUrl(
                        getImagesFromOnlineSlider(res, onlineSliderData),
                        containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder),
                        (data.items[i] as TileAdapterModel).tileImageWidth,
                        (data.items[i] as TileAdapterModel).tileImageHeight,
                        object : BannerCallBacks {
                            override fun saveImageViewAtViewModel(
                                imgView: ImageView,
                                imgUrl: String
                            ) {
                            }

                            override fun positionChangeCallBack(position: Int) {
                                if (mainViewModel.pageId == "0") {
                                    AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId] =
                                        position
                                }
                            }
                        }
                    )
                    containerView.findViewById<BannerView>(R.id.img_slider_home).setOnItemClickListener(object :
                        BannerView.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            // The click position is used as an index into the tile's childs, not
                            // into the fetched image list.
                            eventClick((data.items[i] as TileAdapterModel).childs!![position], mainViewModel)
                        }
                    })
                })
            }
            else if (event == "ScrollHorizontal") {
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                // canScrollHorizontally is forced false, so the user cannot scroll this row. Its
                // items are laid out from the right, since reverseLayout on a horizontal manager
                // places the first item at the end.
                val layoutManager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = true
                ViewCompat.setNestedScrollingEnabled(containerView.findViewById<RecyclerView>(R.id.rc_cat_row), true)
                // Blocking descendant focus keeps the row's children from ever taking focus.
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isFocusableInTouchMode = false
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).descendantFocusability =
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS

                val scrollHorizontal = ScrollHorizontalAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    mainViewModel,
                    viewModel,
                    homeFragment
                )
                // The old items are cleared before loading, so a recycled holder never shows the
                // previous row's tiles.
                scrollHorizontal.removeAllData()
                scrollHorizontal.loadData(data.items[i])
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    }

                    override fun onInterceptTouchEvent(
                        rv: RecyclerView,
                        e: MotionEvent
                    ): Boolean {
                        // The parent is asked to keep out of touch handling while the list reports
                        // it can scroll either way. Returning false never takes the gesture away
                        // from the children.
                        rv.parent.requestDisallowInterceptTouchEvent(rv.canScrollHorizontally(1) || rv.canScrollHorizontally(-1))
                        return false
                    }

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                })
            }
            else if (event == "ScrollVertical") {
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                // A reversed vertical layout puts the last child at the top.
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager

                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false
                // childs must not be null. Accessing verticalAdapter here is what creates and
                // attaches it.
                verticalAdapter.loadData((data.items[i] as TileAdapterModel).childs!!.toList())
            }
            else if (event == "Template") {
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                val templateData = Gson().fromJson(rowData.eventData, ThemeEventData::class.java)
                // A missing scrollMode falls back to vertical. Only a horizontal mode reverses the
                // layout.
                val orientation = templateData.scrollMode ?: ScrollMode.Vertical
                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation =
                    if (orientation == ScrollMode.Horizontal.value) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
                layoutManager.reverseLayout = orientation == ScrollMode.Horizontal.value
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager

                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false
                // This is the same rc_cat_row view, held for the coroutine below.
                val recycler = containerView.findViewById<View>(R.id.rc_cat_row) as RecyclerView
                val mAdapter = TemplateAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    mainViewModel,
                    viewModel,
                    homeFragment
                )
                var templateApi = ""
                // With no api, the template id stands in as templateApi. If the event data has
                // "PrevTemplate", the stored result of that template is passed on as seed data.
                // asInt throws if that field is not a number.
                if (templateData.api.isNullOrEmpty()) {
                    templateApi = templateData.templateId.toString()
                    val json = Gson().fromJson(rowData.eventData, JsonObject::class.java)
                    val setData = ArrayList<JsonObject>()
                    if (json.has("PrevTemplate")) {
                        val prevTemplate = json.get("PrevTemplate").asInt
                        if (AppSchema.instance.templateAdapterResult.containsKey(prevTemplate)) {
                            setData.add(
                                Gson().fromJson(
                                    AppSchema.instance.templateAdapterResult[prevTemplate],
                                    JsonObject::class.java
                                )
                            )
                        }
                    }
                    templateDataProcess(
                        rowData.serverId,
                        templateData,
                        templateApi,
                        templateData.templateId,
                        setData.toTypedArray(),
                        rowData.title,
                        rowData.coverUrl
                    )
                } else {
                    // With an api, the request address is built from the api, serverId, eventData
                    // and the current profile.
                    templateApi = templateData.api.createTemplateApi(
                        (data.items[i] as TileAdapterModel).serverId,
                        (data.items[i] as TileAdapterModel).eventData,
                        viewModel.baseProfile.value
                    )
                }
                // The registry key is templateApi followed by the serverId as text; for example,
                // "12" and 5 give "125". The same string is used for the dynamicWebServices
                // lookups below.
                val adapterData = NameValue()
                adapterData.name = templateApi + rowData.serverId
                adapterData.value = mAdapter
                // This takes out an entry equal to this one before the status checks below may add
                // it again, so each bind registers at most once through this path.
                AppSchema.instance.dynamicApiAdapters.remove(adapterData)
                // The status handling only runs when an api is given. A Pending call only gets the
                // adapter registered, since a request is already out. Failure registers it and
                // calls again. No status on record registers it and makes the first call. Any
                // other status leaves the adapter unregistered.
                if (!templateData.api.isNullOrEmpty()) {
                    if (AppSchema.instance.dynamicWebServices.containsKey(templateApi + rowData.serverId)) {
                        if (AppSchema.instance.dynamicWebServices[templateApi + rowData.serverId] == TemplateServiceStatus.Pending) {
                            AppSchema.instance.dynamicApiAdapters.add(adapterData)
                        } else if (AppSchema.instance.dynamicWebServices[templateApi + rowData.serverId] == TemplateServiceStatus.Failure) {
                            AppSchema.instance.dynamicApiAdapters.add(adapterData)
                            callTemplateApi(rowData.serverId, templateData, templateData.method ?: ApiMethod.Get.name, templateApi, templateData.templateId, rowData.title, rowData.coverUrl)
                        }
                    } else {
                        AppSchema.instance.dynamicApiAdapters.add(adapterData)
                        callTemplateApi(rowData.serverId, templateData, templateData.method ?: ApiMethod.Get.name, templateApi, templateData.templateId, rowData.title, rowData.coverUrl)
                    }
                }

                var result = DynamicApiResult()
                // This coroutine runs on GlobalScope with the IO dispatcher, and every view change
                // is done back on Main. It checks the result cache once right away. If nothing is
                // there, it waits once and checks a single time more. The wait is maxDelay when
                // the last call failed or no call is on record, and deltaTime otherwise. If the
                // data is still missing after that, the list is hidden.
                GlobalScope.launch(Dispatchers.IO) { // launch a new coroutine in background and continue
                    // The result cache is keyed by templateApi alone, but the service status and
                    // adapter registry use templateApi plus serverId.
                    if (result.getDynamicItems().containsKey(templateApi)) {
                        withContext(Dispatchers.Main) {
                            mAdapter.removeAllData()
                            // containsKey was checked just above, so the !! only throws if a null
                            // value was stored under that key.
                            mAdapter.loadData(result.getDynamicItems()[templateApi]!!)
                            isShow(true, recycler)
                        }
                    } else {
                        delay(
                            if (AppSchema.instance.dynamicWebServices.containsKey(templateApi + rowData.serverId)) {
                                if (AppSchema.instance.dynamicWebServices[templateApi + rowData.serverId] == TemplateServiceStatus.Failure) maxDelay else deltaTime
                            } else maxDelay
                        )
                        withContext(Dispatchers.Main) {
                            when {
                                result.getDynamicItems().containsKey(templateApi) -> {
                                    // A NullPointerException from the cache lookup is swallowed,
                                    // and the list is shown anyway.
                                    try {
                                        mAdapter.removeAllData()
                                        mAdapter.loadData(result.getDynamicItems()[templateApi])
                                    } catch (exp: NullPointerException) {
                                    }
                                    isShow(true, recycler)
                                }
                                else -> {
                                    isShow(false, recycler)
                                }
                            }
                        }
                    }
                }
            }
            else if (event == "FormElement") {
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false

                val mAdapter = FormBuilderAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    viewModel,
                    homeFragment
                )
                // Both the raw list and the adapter data are cleared before the tile is loaded.
                mAdapter.list.clear()
                mAdapter.removeAllData()
                mAdapter.loadData(data.items[i])
            }
            else if (event == "Roulette") {
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                isShow(true, containerView.findViewById<AppCompatImageView>(R.id.img_row_frg))
                // The roulette registry entries for this serverId are reset first. The answered
                // flag is always false after a bind.
                AppSchema.instance.rollAdapter[(data.items[i] as TileAdapterModel).serverId] = null
                AppSchema.instance.rollAdapterData[(data.items[i] as TileAdapterModel).serverId] = null
                AppSchema.instance.rollAdapterAnswered[(data.items[i] as TileAdapterModel).serverId] = false

                val param = RelativeLayout.LayoutParams(
                    (data.items[i] as TileAdapterModel).tileImageWidth,
                    (data.items[i] as TileAdapterModel).tileImageHeight
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg).layoutParams = param
                // FIT_XY stretches the cover to the tile size without keeping its aspect ratio.
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg).scaleType = ImageView.ScaleType.FIT_XY
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg)
                    .loadImage(
                        MApp.applicationContext(),
                        (data.items[i] as TileAdapterModel).coverUrl,
                        null,
                        containerView.findViewById<AppCompatImageView>(R.id.img_row_frg)
                    )

                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false

                val mAdapter = RollAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    viewModel,
                    homeFragment
                )
                mAdapter.list.clear()
                mAdapter.removeAllData()

                // The adapter and tile are registered under serverId before loadData is called.
                AppSchema.instance.rollAdapter[(data.items[i] as TileAdapterModel).serverId] = mAdapter
                AppSchema.instance.rollAdapterData[(data.items[i] as TileAdapterModel).serverId] = data.items[i]
                AppSchema.instance.rollAdapterAnswered[(data.items[i] as TileAdapterModel).serverId] = false

                mAdapter.loadData(data.items[i])
            }
            else if (event == "MultiRoulette") {
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                isShow(true, containerView.findViewById<AppCompatImageView>(R.id.img_row_frg))

                AppSchema.instance.rollAdapter[(data.items[i] as TileAdapterModel).serverId] = null
                AppSchema.instance.rollAdapterData[(data.items[i] as TileAdapterModel).serverId] = null
                AppSchema.instance.rollAdapterAnswered[(data.items[i] as TileAdapterModel).serverId] = false

                val param = RelativeLayout.LayoutParams(
                    (data.items[i] as TileAdapterModel).tileImageWidth,
                    (data.items[i] as TileAdapterModel).tileImageHeight
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg).layoutParams = param
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg).scaleType = ImageView.ScaleType.FIT_XY
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg)
                    .loadImage(
                        MApp.applicationContext(),
                        (data.items[i] as TileAdapterModel).coverUrl,
                        null,
                        containerView.findViewById<AppCompatImageView>(R.id.img_row_frg)
                    )

                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false
                val rollData = Gson().fromJson(
                    rowData.eventData,
                    RouletteData::class.java
                )
                val mAdapter = MultiRollAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    viewModel,
                    homeFragment,
                    rollData
                )
                mAdapter.list.clear()
                mAdapter.removeAllData()
                // Only sourceType 1 loads the tile into the adapter; any other value leaves the
                // roulette list empty.
                if (rollData.sourceType == 1) {
                    mAdapter.loadData(rowData)
                }
            }
            else if (event == "LiveRate") {
                //nothing to do
            }
            else if (event == "FixFooter") {
                // Unlike the list events above, this branch does not hide the banner.
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                val layoutManager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = true
                ViewCompat.setNestedScrollingEnabled(containerView.findViewById<RecyclerView>(R.id.rc_cat_row), true)

                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isFocusableInTouchMode = false
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).descendantFocusability =
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS
                val mAdapter = ScrollHorizontalAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    mainViewModel,
                    viewModel,
                    homeFragment
                )
                mAdapter.removeAllData()
                mAdapter.loadData(data.items[i])

                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                    override fun onInterceptTouchEvent(
                        rv: RecyclerView,
                        e: MotionEvent
                    ): Boolean {
                        rv.parent.requestDisallowInterceptTouchEvent(
                            rv.canScrollHorizontally(1) || rv.canScrollHorizontally(-1)
                        )
                        return false
                    }

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                })
            }
            else {
                // Unknown event types fall back to a horizontal, non-scrolling row filled by the
                // shared simple adapter.
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                val layoutManager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = true

                simpleAdp.loadData(data.items[i])
            }
        }
    }

}
