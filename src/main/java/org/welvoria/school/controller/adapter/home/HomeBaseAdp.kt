/*
 * Binds the rows of the home page and the tiles inside them, using MoreViewHolder holders over a
 * RowAdapterModel and its TileAdapterModel items. HomeBaseAdp reads each item's event string and
 * then does one of two things: it drives the shared BannerView slider, or it gives the inner
 * rc_cat_row list a layout manager and an adapter from one of the small wrapper classes. The
 * nested holders bind the tiles of those inner lists: simple, vertical, template, form, roulette
 * and horizontal-scroll tiles. Each holder sizes its views from tileImageWidth and
 * tileImageHeight, loads images and sends clicks to eventClick with the MainViewModel. Holders get
 * their collaborators from the values map under keys such as "mainViewModel", "viewModel",
 * "homeFragment" and "rouletteData", and they cast them on creation. State shared between rows and
 * binds lives in AppSchema.instance maps, such as slider positions, middle sliders, template
 * adapters and roulette adapters, and in HomeViewModel LiveData.
 */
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
import org.welvoria.school.controller.extention.checkLocalAndFullUrl
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.loadImage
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
import kotlinx.android.synthetic.main.item_tile_vertical.view.*
import kotlinx.android.synthetic.main.frg_home.view.rc_home
import org.welvoria.school.mvvm.data.models.local.flashcard.FlashCardItem
import android.os.Handler
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import java.text.SimpleDateFormat
import java.util.Date
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.controller.utils.getDateTwoDigitFormat
import org.welvoria.school.controller.utils.persianToGregorian
import org.welvoria.school.model.enums.FontFamily.DN_BOLD
import org.joda.time.Period
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.welvoria.school.controller.extention.setHtmlText
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.controller.utils.swipelistener.OnSwipeListenerInf
import org.welvoria.school.controller.utils.swipelistener.OnSwipeTouchListener
import android.view.LayoutInflater
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.willy.ratingbar.ScaleRatingBar
import org.welvoria.school.controller.extention.getFileType
import org.welvoria.school.controller.extention.loadJsonFileFromUrl
import org.welvoria.school.controller.extention.setLogs
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.local.rate.RateEventData
import org.welvoria.school.mvvm.data.models.local.rate.RateExecuteType
import org.welvoria.school.mvvm.data.models.local.rate.RatePosition
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateData
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.formElementFactory
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.model.themeBuilder.Align
import org.welvoria.school.model.themeBuilder.ChildType
import org.welvoria.school.model.themeBuilder.PositionMode
import org.welvoria.school.model.themeBuilder.ShowMode
import org.welvoria.school.model.themeBuilder.Template
import kotlin.random.Random
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteImages
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteQuestionAndImages
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.runOnUiThread
import org.welvoria.school.mvvm.util.Resource

/**
 * Holder for one home row. The constructor reads three collaborators from values with unchecked
 * casts, so a missing or wrongly typed entry throws while the holder is being created, before any
 * bind.
 */
class HomeBaseAdp(values: MutableMap<String, Any>, containerView: View) :
    MoreViewHolder<RowAdapterModel>(values, containerView) {
    /**
     * Public and assigned a second time in init with the same lookup. Its pageId is the key for
     * the per-page slider state written in bindData.
     */
    var mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel

    /**
     * Supplies the template, slider and form requests that bindData starts for template and slider
     * items.
     */
    private var viewModel: HomeViewModel = values["viewModel"] as HomeViewModel

    /**
     * Gives bindData the fragment's viewLifecycleOwner, which owns the TemplateSlider observer,
     * and it is passed on to the adapter wrappers.
     */
    private var homeFragment: HomeFragment = values["homeFragment"] as HomeFragment

    /**
     * Holds the item-touch listener added by the last ScrollHorizontal or FixFooter bind, so the
     * next such bind removes it before it adds a new one. Without this, a recycled holder would
     * pile up listeners on rc_cat_row.
     */
    private var rowTouchListener: RecyclerView.OnItemTouchListener? = null

    /**
     * This adapter is built on first use, which is the first ScrollVertical bind. Later binds
     * reuse it and attach it to rc_cat_row again.
     */
    private val verticalAdapter: MoreAdapter by lazy {
        // The injected map has only mainViewModel, which is the one key VerticalHolder reads. A
        // holder type registered here that needs more keys would need them added to this map too.
        MoreAdapter().apply {
            injectValueInAllHolder(mapOf("mainViewModel" to mainViewModel))
            register(
                RegisterItem(
                    R.layout.row_vertical_home,
                    VerticalHolder::class.java
                )
            )
            // Attaches at construction. The ScrollVertical branch still calls attachTo again,
            // because another branch may have put a different adapter on the same recycled
            // rc_cat_row since then.
            attachTo(containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
        }
    }

    /**
     * Each wrapper class below has no state. Its initAdapter builds a new Lazy around a factory
     * and reads its value at once, so the factory runs on every call and the wrapper keeps no
     * adapter between calls.
     */
    class SimpleAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            // lazy() takes the factory object as its () -> MoreAdapter initializer, and reading
            // .value runs it right away. Every call to initAdapter therefore runs the factory
            // again with the given list and view models.
            return lazy(SimpleAdapterFactory(mainViewModel, vModel, homeFrag, rc_view)).value
        }
    }

    /**
     * Used by both the ScrollHorizontal branch and the FixFooter branch of bindData.
     */
    class ScrollHorizontalAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            // Same pattern as SimpleAdapter: a new Lazy each call, read at once, so the factory
            // runs every time.
            return lazy(ScrollHorizontalAdapterFactory(mainViewModel, vModel, homeFrag, rc_view)).value
        }
    }

    /**
     * Supplies the adapter that the Template branch registers in dynamicApiAdapters and fills from
     * the dynamic results.
     */
    class TemplateAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            // The factory also receives the HomeFragment, which TemplateHolder takes from its
            // values map under "homeFragment".
            return lazy(TemplateMoreAdapterFactory(mainViewModel, vModel, homeFrag, rc_view)).value
        }
    }

    /**
     * Unlike the wrappers above, it takes no MainViewModel. The FormElement branch loads a whole
     * tile into the adapter it returns, and FormBuilderHolder binds that tile.
     */
    class FormBuilderAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            // Returns the value of the object that formBuilderAdapterLazy builds for these
            // arguments.
            return formBuilderAdapterLazy(vModel, homeFrag, rc_view).value
        }
    }

    /**
     * Used by the Roulette branch. That branch stores the returned adapter in
     * AppSchema.instance.rollAdapter under the tile's serverId.
     */
    class RollAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            // Reads the value of rollAdapterLazy for this list and these view models.
            return rollAdapterLazy(vModel, homeFrag, rc_view).value
        }
    }

    /**
     * The RouletteData passed here is parsed from the row item's eventData in the MultiRoulette
     * branch. MultiRollHolder casts a value read under "rouletteData" from its values map.
     */
    class MultiRollAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            vModel: HomeViewModel,
            homeFrag: HomeFragment,
            rouletteData: RouletteData
        ): MoreAdapter {
            // Unlike the other wrappers, the roulette data goes to multiRollAdapterLazy along with
            // the list and the view models.
            return multiRollAdapterLazy(vModel, homeFrag, rouletteData, rc_view).value
        }
    }

    // Sets up the row for each of its tiles according to the tile's event type
    @SuppressLint("SetTextI18n", "CheckResult")
    override fun bindData(data: RowAdapterModel, payloads: List<Any>) {
        // Built and emptied once per bind, before the loop. Only the final fallback branch loads
        // items into it; every other branch uses its own adapter on the same rc_cat_row.
        val simpleAdp = SimpleAdapter().initAdapter(
            containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
            mainViewModel,
            viewModel,
            homeFragment
        )
        // Clears items left from an earlier bind of this recycled holder before any branch runs.
        simpleAdp.removeAllData()
        // This global value is overwritten by every row bind, so after a layout pass it holds the
        // position of the last row bound.
        AppSchema.instance.CURRENT_POSITION = adapterPosition
        Log.d("ScrollPosition", "Bind_" + AppSchema.instance.CURRENT_POSITION)
        // A row may carry several items, and each is dispatched on its event string. Every branch
        // writes into the same views of this holder, so when a row has more than one item, the
        // later item's sizes, visibility and adapter replace the earlier ones.
        for (i in data.items.indices) {
            // Each item must be a TileAdapterModel, or the cast throws a ClassCastException. The
            // same cast is repeated throughout the branches below.
            val event = (data.items[i] as TileAdapterModel).event
            val rowData = (data.items[i] as TileAdapterModel)
            // Slider and MiddleSlider share this path and differ only in the page-keyed
            // bookkeeping at the end.
            if (event == "Slider" || event == "MiddleSlider") {
                // Uses childs!!, so a slider item with a null child list throws here. With an
                // empty list, this item changes nothing in the row.
                if ((data.items[i] as TileAdapterModel).childs!!.isNotEmpty()) {
                    // The banner takes the exact tile size in pixels, taken from the first level
                    // of the item.
                    val param = RelativeLayout.LayoutParams(
                        rowData.tileImageWidth,
                        rowData.tileImageHeight
                    )
                    containerView.findViewById<BannerView>(R.id.img_slider_home).layoutParams = param

                    // WRAP_CONTENT is only the initial value. Width and height are replaced just
                    // below by 85% of the tile size.
                    val shimmerParam = FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // For a 400x200 tile the placeholder becomes 340x170. The toInt() truncates,
                    // so 0.85 * 333 = 283.05 gives 283.
                    shimmerParam.width = (rowData.tileImageWidth * (0.85)).toInt()
                    shimmerParam.height = (rowData.tileImageHeight * (0.85)).toInt()
                    containerView.findViewById<LinearLayout>(R.id.shimmer_slider_content).layoutParams = shimmerParam

                    // The shimmer is shown before the images are set. The banner receives the
                    // shimmer holder, so it can control it while loading.
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder).visibility = View.VISIBLE
                    isShow(true, containerView.findViewById<BannerView>(R.id.img_slider_home))
                    isShow(false, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                    // The images follow the order of the children, so banner position n is
                    // childs[n]. The click listener below relies on this when it looks up the
                    // tapped child.
                    val images = ArrayList<String>()
                    for (indx in (data.items[i] as TileAdapterModel).childs!!.indices) {
                        images.add(
                            checkLocalAndFullUrl(
                                (data.items[i] as TileAdapterModel).childs!![indx].coverUrl
                            )
                        )
                    }
                    // sliderPositionHistory is keyed by the item's serverId. When it holds a
                    // position, the banner resumes at that slide. Otherwise setImagesUrl starts at
                    // the default.
                    if (AppSchema.instance.sliderPositionHistory.containsKey((data.items[i] as TileAdapterModel).serverId)) {
                        val position = AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId]
                        // Passes position!!, which holds because containsKey was checked just
                        // above and the map stores the Int positions written by the callbacks.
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

                                // The banner calls this on every slide change. It is the only
                                // place in this file where slider positions are stored.
                                override fun positionChangeCallBack(position: Int) {
                                    // Positions are only saved when pageId is "0". On any other
                                    // page a slider starts at its default position on every bind,
                                    // because no history is written for it.
                                    if (mainViewModel.pageId == "0") {
                                        AppSchema.instance.sliderPositionHistory[(data.items[i] as TileAdapterModel).serverId] =
                                            position
                                    }
                                }
                            })
                    } else {
                        // The callback object is the same as the one in the resume path, so a
                        // slider that starts fresh on page "0" begins to record its position from
                        // the first change.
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

                    // The listener is set after the images, so it always closes over this item's
                    // children. A later slider item in the same row replaces it.
                    containerView.findViewById<BannerView>(R.id.img_slider_home).setOnItemClickListener(object :
                        BannerView.OnItemClickListener {
                        // The position indexes childs directly. This relies on the banner holding
                        // exactly one image per child, as the list above was built.
                        override fun onItemClick(position: Int) {
                            eventClick((data.items[i] as TileAdapterModel).childs!![position], mainViewModel)
                        }
                    })
                    // keep the middle slider and its tiles for this page
                    if (event == "MiddleSlider") {
                        // Keyed by page id, so the last MiddleSlider bound on a page wins.
                        // SimpleHolder's ClickMiddle tiles read this banner's sliderPosition
                        // together with sliderTiles to open the tile under the current slide.
                        AppSchema.instance.middleSlider[mainViewModel.pageId] =
                            containerView.findViewById<BannerView>(R.id.img_slider_home)
                        // Stores a list copy of the children in the same order as the banner
                        // images, so a slide index maps to the matching tile.
                        AppSchema.instance.sliderTiles[mainViewModel.pageId] =
                            (data.items[i] as TileAdapterModel).childs!!.toList()
                    }
                }
            }
            else if (event == "TemplateSlider") {
                // The slider's content comes from a remote api described in eventData, not from
                // the item's children.
                val onlineSliderData: OnlineSliderEventData = Gson().fromJson(
                    rowData.eventData, OnlineSliderEventData::class.java
                )
                // Rebuilds the api through createTemplateApi with the item's serverId, an empty
                // item argument and the current base profile, and replaces the parsed api with the
                // result.
                onlineSliderData.api = onlineSliderData.api.createTemplateApi(
                    rowData.serverId,
                    "",
                    viewModel.baseProfile.value
                )
                // Starts the request. Its answer reaches this holder only through
                // getSliderLiveData, observed below with the same serverId.
                viewModel.getDynamicFormData(
                    rowData.serverId,
                    onlineSliderData.imgEl.toString(),
                    onlineSliderData.api,
                    onlineSliderData.method
                )
                // Same sizing as the static slider: the banner gets the full tile size, the
                // shimmer placeholder 85% of it.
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

                // Until the api answers, the banner shows just one image, the item's own cover.
                val images = ArrayList<String>()
                images.add(checkLocalAndFullUrl(rowData.coverUrl))
                // Resumes a saved slide even though only one image is shown yet. The observer
                // below replaces the images without a position.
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
                // Each bind adds a new observer owned by the fragment's view lifecycle, which
                // keeps it until that view is destroyed. On each value it replaces the images with
                // those from getImagesFromOnlineSlider, and then sets the click listener again.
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
                    // Uses getOrNull on childs, so a tap on a slide with no matching child does
                    // nothing. The list itself must still be non-null because of childs!!.
                    containerView.findViewById<BannerView>(R.id.img_slider_home).setOnItemClickListener(object :
                        BannerView.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            (data.items[i] as TileAdapterModel).childs!!.getOrNull(position)?.let { eventClick(it, mainViewModel) }
                        }
                    })
                })
            }
            else if (event == "ScrollHorizontal") {
                // A scrolling row shows the inner list and hides the banner. The Roulette,
                // MultiRoulette, FixFooter and fallback branches leave the banner's visibility as
                // it was.
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                // This layout manager refuses horizontal scrolling, so the row does not scroll
                // sideways on its own even though it is oriented horizontally.
                val layoutManager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }
                // With HORIZONTAL orientation and reverseLayout set, item 0 is placed at the far
                // end of the row instead of the start.
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                // setHasFixedSize tells RecyclerView that content changes do not change the list's
                // own size, so a change in the data does not resize it.
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = true
                ViewCompat.setNestedScrollingEnabled(containerView.findViewById<RecyclerView>(R.id.rc_cat_row), true)
                // With descendant focus blocked and no focus in touch mode, no tile in the row can
                // take focus.
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isFocusableInTouchMode = false
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).descendantFocusability =
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS

                // A new adapter comes from the wrapper on every bind. It is emptied and then given
                // the whole item, not its children.
                val scrollHorizontal = ScrollHorizontalAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    mainViewModel,
                    viewModel,
                    homeFragment
                )
                // removeAllData runs before loadData, so a rebind replaces the earlier content
                // instead of adding to it.
                scrollHorizontal.removeAllData()
                scrollHorizontal.loadData(data.items[i])
                // Removes the listener from any earlier ScrollHorizontal or FixFooter bind of this
                // holder, so exactly one such listener stays on rc_cat_row.
                rowTouchListener?.let { containerView.findViewById<RecyclerView>(R.id.rc_cat_row).removeOnItemTouchListener(it) }
                // Only the intercept hook does work. The other two overrides are empty.
                val touchListener = object : RecyclerView.OnItemTouchListener {
                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    }

                    override fun onInterceptTouchEvent(
                        rv: RecyclerView,
                        e: MotionEvent
                    ): Boolean {
                        // Asks the parent to keep out of this gesture only while rv reports it can
                        // scroll horizontally in either direction. Otherwise the parent may still
                        // intercept.
                        rv.parent.requestDisallowInterceptTouchEvent(rv.canScrollHorizontally(1) || rv.canScrollHorizontally(-1))
                        // Always returns false, so the list never takes the gesture away from its
                        // children.
                        return false
                    }

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                }
                // Stored before it is added, so the next bind can find it and remove it.
                rowTouchListener = touchListener
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).addOnItemTouchListener(touchListener)
            }
            else if (event == "ScrollVertical") {
                // The vertical row shows its children stacked in the inner list instead of the
                // banner.
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                // reverseLayout on a vertical list puts item 0 at the bottom and later items above
                // it.
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager

                // With nested scrolling off, this inner list does not pass its scroll distances to
                // the outer home list.
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false
                // Attaching again is needed because, on a recycled holder, another branch may have
                // put a different adapter on rc_cat_row since the lazy verticalAdapter was built.
                verticalAdapter.attachTo(containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                // The lazy adapter is shared by all binds of this holder, so it must be emptied
                // before the new children are loaded.
                verticalAdapter.removeAllData()
                // Loads the children, not the item itself. VerticalHolder binds each child as one
                // tile, and childs!! requires the list to be non-null.
                verticalAdapter.loadData((data.items[i] as TileAdapterModel).childs!!.toList())
            }
            else if (event == "Template") {
                // A Template item fills the inner list with TemplateHolder rows from a template
                // source. That source is either local processing or a remote api.
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                // Parses the same eventData twice: once here into ThemeEventData, and again below
                // as a raw JsonObject to read PrevTemplate.
                val templateData = Gson().fromJson(rowData.eventData, ThemeEventData::class.java)
                // A missing scrollMode counts as vertical. The comparisons below check only for
                // the horizontal value.
                val orientation = templateData.scrollMode ?: ScrollMode.Vertical
                val layoutManager = LinearLayoutManager(itemView.context)
                // A horizontal template gets a reversed horizontal list. Any other mode gets a
                // plain vertical list with item 0 at the top.
                layoutManager.orientation =
                    if (orientation == ScrollMode.Horizontal.value) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
                layoutManager.reverseLayout = orientation == ScrollMode.Horizontal.value
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager

                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false
                // Kept in a local so the coroutine below can show or hide the list after a delay,
                // without looking it up again.
                val recycler = containerView.findViewById<View>(R.id.rc_cat_row) as RecyclerView
                // A new adapter from the wrapper on every bind. It is stored in the shared
                // dynamicApiAdapters list below, so the template results can reach it.
                val mAdapter = TemplateAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    mainViewModel,
                    viewModel,
                    homeFragment
                )
                // Holds the key under which the template results are found. It is the template id
                // when there is no api, and the built api URL when there is one.
                var templateApi = ""
                // With no api, the template is processed locally. The key becomes the templateId
                // as a string, for example "15", and no web request is made.
                if (templateData.api.isNullOrEmpty()) {
                    templateApi = templateData.templateId.toString()
                    // PrevTemplate names another template whose cached result is fed in as input.
                    // For eventData {"PrevTemplate": 12}, the JSON stored under 12 in
                    // templateAdapterResult is passed as the only element of the array.
                    val json = Gson().fromJson(rowData.eventData, JsonObject::class.java)
                    val setData = ArrayList<JsonObject>()
                    if (json.has("PrevTemplate")) {
                        val prevTemplate = json.get("PrevTemplate").asInt
                        // When PrevTemplate is present but no result is cached for it yet, an
                        // empty array is passed instead.
                        if (AppSchema.instance.templateAdapterResult.containsKey(prevTemplate)) {
                            setData.add(
                                Gson().fromJson(
                                    AppSchema.instance.templateAdapterResult[prevTemplate],
                                    JsonObject::class.java
                                )
                            )
                        }
                    }
                    // The trailing 1 is the page index, the same value passed to callTemplateApi
                    // in the api path.
                    viewModel.templateDataProcess(
                        rowData.serverId,
                        templateData,
                        templateApi,
                        templateData.templateId,
                        setData.toTypedArray(),
                        rowData.title,
                        rowData.coverUrl,
                        1
                    )
                } else {
                    // With an api, the key is the URL built by createTemplateApi from the item's
                    // serverId, its eventData and the base profile.
                    templateApi = templateData.api!!.createTemplateApi(
                        (data.items[i] as TileAdapterModel).serverId,
                        (data.items[i] as TileAdapterModel).eventData,
                        viewModel.baseProfile.value
                    )
                }
                // Pairs the adapter with a name made of the key and the serverId joined as text.
                // For key "15" and serverId 7 the name is "157". The same string keys
                // dynamicWebServices.
                val adapterData = NameValue()
                adapterData.name = templateApi + rowData.serverId
                adapterData.value = mAdapter
                // Removes a matching earlier entry before any add below, so a rebind does not
                // register this adapter twice.
                AppSchema.instance.dynamicApiAdapters.remove(adapterData)
                // Only the api path registers the adapter here. The local path gets its data
                // through templateDataProcess.
                if (!templateData.api.isNullOrEmpty()) {
                    if (AppSchema.instance.dynamicWebServices.containsKey(templateApi + rowData.serverId)) {
                        // Pending means a call for this key is already running. The adapter is
                        // registered to receive its result, and no new call is made.
                        if (AppSchema.instance.dynamicWebServices[templateApi + rowData.serverId] == TemplateServiceStatus.Pending) {
                            AppSchema.instance.dynamicApiAdapters.add(adapterData)
                        } else if (AppSchema.instance.dynamicWebServices[templateApi + rowData.serverId] == TemplateServiceStatus.Failure) {
                            AppSchema.instance.dynamicApiAdapters.add(adapterData)
                            viewModel.callTemplateApi(rowData.serverId, templateData, templateData.method ?: ApiMethod.Get.name, templateApi, templateData.templateId, rowData.title, rowData.coverUrl, 1)
                        }
                    } else {
                        // No status yet means no call was ever made for this key, so the adapter
                        // is registered and the first call is started.
                        AppSchema.instance.dynamicApiAdapters.add(adapterData)
                        viewModel.callTemplateApi(rowData.serverId, templateData, templateData.method ?: ApiMethod.Get.name, templateApi, templateData.templateId, rowData.title, rowData.coverUrl, 1)
                    }
                }

                // Looked up twice: right away, and again after a delay. The adapter is filled as
                // soon as either lookup finds items under templateApi.
                var result = DynamicApiResult()
                // Runs off the main thread, and each touch of the views happens inside
                // withContext(Dispatchers.Main).
                GlobalScope.launch(Dispatchers.IO) { // launch a new coroutine in background and continue
                    // When results for this key already exist, for example on a rebind after a
                    // finished call, they are shown at once without waiting.
                    if (result.getDynamicItems().containsKey(templateApi)) {
                        withContext(Dispatchers.Main) {
                            mAdapter.removeAllData()
                            mAdapter.loadData(result.getDynamicItems()[templateApi]!!)
                            isShow(true, recycler)
                        }
                    } else {
                        // Waits maxDelay when the call failed or no status exists, and deltaTime
                        // for any other status, such as Pending. After that it checks for results
                        // one more time.
                        delay(
                            if (AppSchema.instance.dynamicWebServices.containsKey(templateApi + rowData.serverId)) {
                                if (AppSchema.instance.dynamicWebServices[templateApi + rowData.serverId] == TemplateServiceStatus.Failure) maxDelay else deltaTime
                            } else maxDelay
                        )
                        withContext(Dispatchers.Main) {
                            when {
                                // A late result fills the adapter and shows the list. With no
                                // result after the wait, the list is hidden.
                                result.getDynamicItems().containsKey(templateApi) -> {
                                    // A NullPointerException from the load is swallowed, and the
                                    // list is still made visible below.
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
                // Form elements are laid out in a reversed horizontal row, like the other
                // horizontal branches, with nested scrolling off.
                isShow(false, containerView.findViewById<BannerView>(R.id.img_slider_home))
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))

                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false

                // The form adapter takes the view model and fragment only. FormBuilderHolder reads
                // the form config from AppSchema itself.
                val mAdapter = FormBuilderAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    viewModel,
                    homeFragment
                )
                // Clears the backing list directly and then through removeAllData, so nothing from
                // an earlier bind is left.
                mAdapter.list.clear()
                mAdapter.removeAllData()
                // Loads the whole item as one entry, so the row shows one form tile built from
                // that item.
                mAdapter.loadData(data.items[i])
            }
            else if (event == "Roulette") {
                // The roulette row shows the list together with the img_row_frg cover image that
                // sits behind or beside it.
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                isShow(true, containerView.findViewById<AppCompatImageView>(R.id.img_row_frg))
                // The three roulette maps keyed by serverId are reset here and filled again at the
                // end of this branch. Anything reading them by tile id then finds the adapter and
                // tile from this bind, with answered set to false.
                AppSchema.instance.rollAdapter[(data.items[i] as TileAdapterModel).serverId] = null
                AppSchema.instance.rollAdapterData[(data.items[i] as TileAdapterModel).serverId] = null
                AppSchema.instance.rollAdapterAnswered[(data.items[i] as TileAdapterModel).serverId] = false

                // The cover image takes the full tile size and is stretched with FIT_XY, so it
                // fills the tile regardless of its aspect ratio.
                val param = RelativeLayout.LayoutParams(
                    (data.items[i] as TileAdapterModel).tileImageWidth,
                    (data.items[i] as TileAdapterModel).tileImageHeight
                )
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg).layoutParams = param
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg).scaleType = ImageView.ScaleType.FIT_XY
                // Loads the cover with the application context and no shimmer holder, and passes
                // the same image view as the placeholder argument.
                containerView.findViewById<AppCompatImageView>(R.id.img_row_frg)
                    .loadImage(
                        MApp.applicationContext(),
                        (data.items[i] as TileAdapterModel).coverUrl,
                        null,
                        containerView.findViewById<AppCompatImageView>(R.id.img_row_frg)
                    )

                // Reversed horizontal list with fixed size, like the FormElement branch.
                val layoutManager = LinearLayoutManager(itemView.context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = false

                // A new roulette adapter on each bind. It is emptied before it is stored in the
                // global map.
                val mAdapter = RollAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    viewModel,
                    homeFragment
                )
                mAdapter.list.clear()
                mAdapter.removeAllData()

                // Stored before loadData, so whatever reads rollAdapter while the item is being
                // bound already finds this adapter.
                AppSchema.instance.rollAdapter[(data.items[i] as TileAdapterModel).serverId] = mAdapter
                AppSchema.instance.rollAdapterData[(data.items[i] as TileAdapterModel).serverId] = data.items[i]
                AppSchema.instance.rollAdapterAnswered[(data.items[i] as TileAdapterModel).serverId] = false

                // Loads the whole item as one entry. RollHolder then splits the tile between the
                // pictures and the question.
                mAdapter.loadData(data.items[i])
            }
            else if (event == "MultiRoulette") {
                // Same preparation as Roulette: the cover image and the three global maps are
                // reset for this serverId. Nothing in this branch writes them again.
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
                // The parsed data goes to the adapter wrapper and also decides below whether
                // anything is loaded.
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
                // The adapter is emptied on every bind, so a sourceType other than 1 leaves the
                // row with no entries.
                mAdapter.list.clear()
                mAdapter.removeAllData()
                // Only sourceType 1 loads the tile. This is the same value for which
                // MultiRollHolder.getRouletteData starts the form requests.
                if (rollData.sourceType == 1) {
                    mAdapter.loadData(rowData)
                }
            }
            else if (event == "LiveRate") {
                //nothing to do
            }
            else if (event == "FixFooter") {
                // Same setup as ScrollHorizontal, except the banner's visibility is left
                // unchanged.
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                // Refuses horizontal scrolling, like the ScrollHorizontal manager.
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
                // Uses the ScrollHorizontal wrapper, so footer tiles bind through the same adapter
                // type as horizontal rows.
                val mAdapter = ScrollHorizontalAdapter().initAdapter(
                    containerView.findViewById<RecyclerView>(R.id.rc_cat_row),
                    mainViewModel,
                    viewModel,
                    homeFragment
                )
                mAdapter.removeAllData()
                mAdapter.loadData(data.items[i])

                // Shares rowTouchListener with the ScrollHorizontal branch, so whichever of the
                // two ran last owns the listener that gets removed next.
                rowTouchListener?.let { containerView.findViewById<RecyclerView>(R.id.rc_cat_row).removeOnItemTouchListener(it) }
                val touchListener = object : RecyclerView.OnItemTouchListener {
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
                }
                rowTouchListener = touchListener
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).addOnItemTouchListener(touchListener)
            }
            else {
                // The fallback for any other event string: one reversed horizontal row filled
                // through simpleAdp, with no touch listener and no focus blocking.
                isShow(true, containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                val layoutManager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager.reverseLayout = true
                // Nested scrolling stays on for this row, unlike the vertical, template and form
                // rows.
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).layoutManager = layoutManager
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).setHasFixedSize(true)
                containerView.findViewById<RecyclerView>(R.id.rc_cat_row).isNestedScrollingEnabled = true

                // Loads the item itself, not its children, into the adapter created and cleared
                // before the loop.
                simpleAdp.loadData(data.items[i])
            }
        }
    }

    /**
     * Returns an adapter for the horizontal row inside a ScrollHorizontalHolder tile.
     */
    class InnerScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView, mainViewModel: MainViewModel, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            // A local delegated lazy is read once on return, so the factory object, invoked as a
            // function here, runs exactly once per initAdapter call.
            val innerScrollHorizontalAdapter: MoreAdapter by lazy {
                InnerScrollHorizontalAdapterFactory(mainViewModel, vModel, homeFrag, rc_view)()
            }
            return innerScrollHorizontalAdapter
        }
    }

    /**
     * Returns the adapter for the inner row of template tiles that TemplateHolder fills.
     */
    class InnerTemplateAdapter {
        fun initAdapter(rc_view: RecyclerView, mainViewModel: MainViewModel, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            // Same pattern as the horizontal version: the factory runs once per call and nothing
            // is kept between calls.
            val innerTemplateAdapter: MoreAdapter by lazy { InnerTemplateAdapterFactory(mainViewModel, vModel, homeFrag, rc_view)() }
            return innerTemplateAdapter
        }
    }

    init {
        // Reads the same entry as the property initializer, so the value does not change.
        mainViewModel = values["mainViewModel"] as MainViewModel
    }

    /**
     * Builds the adapter that shows vertical tiles.
     */
    private fun inVerticalAdapter(): MoreAdapter {
        // Registers an inline binder for TileAdapterModel with item_tile_vertical instead of a
        // holder class. It binds the tile the same way VerticalHolder does.
        return MoreAdapter().apply {
            // The lambda receives the tile and its item view. The third argument is ignored.
            register_more(TileAdapterModel::class.java, R.layout.item_tile_vertical) { data, containerView, _ ->
                val params =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )

                // The shimmer area is 90% of the tile. A 200x300 tile gives a 180x270 placeholder,
                // and the fractions are truncated by toInt().
                params.width = (data.tileImageWidth *0.9).toInt()
                params.height = (data.tileImageHeight *0.9).toInt()

                containerView.shimmer_vertical_content.layoutParams = params

                // Loads the cover into img_tile_vertical with the shimmer holder as the loading
                // frame, using the application context.
                loadImage(
                    containerView.img_tile_vertical,
                    MApp.applicationContext(),
                    data.coverUrl,
                    containerView.shimmer_vertical_holder,
                    containerView.img_tile_vertical
                )

                // A tap opens the tile's own event through eventClick.
                containerView.img_tile_vertical.setOnClickListener { eventClick(data, mainViewModel) }
            }
        }
    }

    /**
     * Binds one tile of the vertical row kept in verticalAdapter, and uses only mainViewModel from
     * the injected values.
     */
    class VerticalHolder(values: Map<String, Any?>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {

        private lateinit var mainViewModel: MainViewModel
        init {
            // That map injects only this key, so the cast finds it. A missing key would throw
            // here.
            mainViewModel = values["mainViewModel"] as MainViewModel
        }

        /**
         * Sets the placeholder size, loads the cover and wires the tap on each bind, so a recycled
         * holder takes the new tile's size and event.
         */
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // 90% of the tile, truncated. A 250x250 tile gives 225x225.
            params.width = (data.tileImageWidth *0.9).toInt()
            params.height = (data.tileImageHeight *0.9).toInt()

            containerView.shimmer_vertical_content.layoutParams = params

            // Named arguments call the same loadImage helper that the inline binder in
            // inVerticalAdapter calls by position.
            loadImage(view = containerView.img_tile_vertical,
                context = MApp.applicationContext(),
                urlImage = data.coverUrl,
                shimmerCadre = containerView.shimmer_vertical_holder,
                view2 = containerView.img_tile_vertical)

            // The click listener closes over this bind's tile, so it replaces the previous tile's
            // listener.
            containerView.img_tile_vertical.setOnClickListener { eventClick(data, mainViewModel) }
        }
    }

    /**
     * Binds one simple tile and hosts optional modules inflated into fl_include_module, chosen by
     * event: Rate, CountDown, VoteItem, FlashCard and FooterRow. It keeps state for the countdown
     * timer and the flash-card deck between binds, and bindData cancels any pending countdown tick
     * first.
     */
    class SimpleHolder(values: Map<String, Any?>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {
        /**
         * Receives all eventClick calls from this holder's tiles.
         */
        private lateinit var mainViewModel: MainViewModel

        /**
         * Read from values in init, so the values map must hold both view models.
         */
        private lateinit var viewModel: HomeViewModel

        /**
         * The card now shown. initFlashCard sets it, and checkSoundFab and the sound button read
         * it. Reading it before the first FlashCard bind throws an
         * UninitializedPropertyAccessException.
         */
        private lateinit var flashItemData: FlashCardItem

        /**
         * Index into the tile's children. Previous and next wrap it around the ends, and a
         * FlashCard bind resets it to 0.
         */
        private var flashCount = 0

        /**
         * Handler() with no Looper binds to the thread that creates the holder. The countdown
         * ticks run there.
         */
        private val countDownHandler = Handler()

        /**
         * The last countdown posted. bindData uses it to cancel the pending tick before the holder
         * is bound again.
         */
        private var countDownRunnable: Runnable? = null

        /**
         * Which face of the card is showing. It picks the front or back voice, and checkSoundFab
         * reads it. It starts true.
         */
        var flashIsFront = false

        /**
         * Gate for card changes. flashPrevCard and flashNextCard return early while it is false
         * and set it to false themselves. It starts true.
         */
        var flipAnimFinish = false

        /**
         * Both flags start true: the front face is showing and no card animation is running.
         */
        init {
            mainViewModel = values["mainViewModel"] as MainViewModel
            viewModel = values["viewModel"] as HomeViewModel
            flashIsFront = true
            flipAnimFinish = true
        }

		/**
		 * Starts a countdown to the date and time in the tile's eventData. Once per second it
		 * writes the remaining time into three number views and their unit labels, with the
		 * largest unit in the part_three views.
		 */
		private fun initCountDown(params: ViewGroup.LayoutParams?, data: TileAdapterModel) {

			// Fallback values used when eventData has no Date or Time key, or when it fails to
			// parse as JSON.
			var date = "10/10/1398"
			var time = "10:00"
			// The last argument 2 is TypedValue.COMPLEX_UNIT_SP. The six count-down views each
			// shrink from 16sp down to 12sp in 2sp steps to fit.
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_one),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_one_title),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_two),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_two_title),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_three),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_three_title),
				12,
				16,
				2,
				2
			)

			// All six views use the bold font, set through setFont on the item's context.
			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_one),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_one_title),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_two),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_two_title),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_three),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_three_title),
					DN_BOLD.value)

			// Ticks go through the holder's shared handler, so bindData can cancel them through
			// countDownRunnable.
			val handler = countDownHandler
			// lateinit lets run() refer to the runnable itself in removeCallbacks. It is assigned
			// before the first post.
			lateinit var runnable: Runnable
			var jsonData = JsonObject()
			// If eventData is not valid JSON, the catch builds an object holding the fallback date
			// and time, and the key checks below read that object.
			try {
				jsonData = Gson().fromJson(data.eventData, JsonObject::class.java)
			} catch (e: Exception) {
				jsonData = JsonObject()
				jsonData.addProperty("Date", date)
				jsonData.addProperty("Time", time)
			}
			if (jsonData.has("Date")) {
				date = jsonData.get("Date").asString
			}
			// Dashes become slashes before the date is passed to getDateTwoDigitFormat. The year
			// test that follows runs outside any try, so the date needs three '/'-separated parts
			// with a numeric year as the third. For example, "10/10/1398" has year 1398, below
			// 1500, so it goes through persianToGregorian.
			date = getDateTwoDigitFormat("/", date.replace("-", "/"))
			// Years below 1500 are treated as Persian calendar dates
			if (date.split("/")[2].toInt() < 1500) {
				date = persianToGregorian(date, "/")
			}
			// The time must be in 24-hour HH:mm form to match the pattern used when parsing.
			if (jsonData.has("Time")) {
				time = jsonData.get("Time").asString
			}

			// The joined string must match "MM/dd/yyyy HH:mm", for example "12/31/2024 18:30".
			val datetime = "$date $time"

			runnable = object : Runnable {
				// The event string must be month/day/year with a 24-hour clock field.
				private val dateFormat = "MM/dd/yyyy HH:mm"
				// Captured once, so every tick parses the same target string.
				private val eventDateTime = datetime

				// Each tick computes the time left from scratch from the system clock, so a
				// delayed tick shows no drift.
				override fun run() {
					// Every parse or view error in the tick lands in the catch below, which stops
					// the timer.
					try {
						// The next tick is queued first. The removeCallbacks in the past-event
						// branch and in the catch path cancel this pending tick.
						handler.postDelayed(this, 1000)
						// A new parser each tick, using the default time zone and locale for the
						// parse.
						val sdf = SimpleDateFormat(dateFormat)
						val currentDate = sdf.parse(eventDateTime)
						val systemCurrentDate = Date()
						// Once now is past the target, all three numbers become "0" with the unit
						// labels, and the timer stops.
						if (systemCurrentDate.after(currentDate)) {
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
								View.VISIBLE
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
								View.VISIBLE
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
								View.VISIBLE
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
								"0"
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
								"0"
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
								"0"
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
								"ساعت"
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
								"دقیقه"
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
								"ثانیه"
							// Cancels the tick queued at the top of this run, so the display stays
							// at zero.
							handler.removeCallbacks(runnable)
						} else {
							// A Joda Period from now to the target in the standard fields: years,
							// months, weeks, days, hours, minutes and seconds.
							val dateDifference =
								Period(systemCurrentDate.time, currentDate.time)
							var part1 = dateDifference.years.toString()
							var part2 = dateDifference.months.toString()
							// Weeks are folded back into days. 2 weeks and 3 days give 17.
							var part3 =
								(dateDifference.weeks * 7 + dateDifference.days).toString()
							var part4 = dateDifference.hours.toString()
							var part5 = dateDifference.minutes.toString()
							var part6 = dateDifference.seconds.toString()
							var part1Title = "ماه"
							var part2Title = "روز"
							var part3Title: String
							// Picks the largest non-zero unit and the two units under it. The year
							// case shows years, months and days. The month case shows months, days
							// and hours. The day case shows days, hours and minutes. Otherwise it
							// shows hours, minutes and seconds.
							if (part1 != "0") {
								// سال
								part1Title = "سال"
								part3Title = "روز"
								part2Title = "ماه"
							} else if (part2 != "0") {
								// Month case: part1 takes months, part2 days and part3 hours.
								// part1Title and part2Title keep the values they were initialized
								// with.
								part1 = part2
								part2 = part3
								part3 = part4
								part3Title = "ساعت"
							} else if (part3 != "0") {
								// Day case. With 2 days 5 hours 30 minutes left it shows 2, 5 and
								// 30 with the day, hour and minute labels.
								part1 = part3
								part2 = part4
								part3 = part5
								part3Title = "دقیقه"
								part1Title = "روز"
								part2Title = "ساعت"
							} else {
								// Less than a day left: hours, minutes and seconds, so the seconds
								// field changes on every tick.
								part1 = part4
								part2 = part5
								part3 = part6
								part2Title = "دقیقه"
								part1Title = "ساعت"
								part3Title = "ثانیه"
							}
							// The titles are made visible on every tick, since the expired and
							// error paths make them visible too.
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
								View.VISIBLE
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
								View.VISIBLE
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
								View.VISIBLE
							// The order is reversed on screen: part1, the largest unit, goes into
							// the part_three views, and part3, the smallest, into part_one.
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
								part1
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
								part1Title
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
								part2
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
								part2Title
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
								part3
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
								part3Title
						}
					} catch (e: Exception) {
						// Any failure, such as an unparseable date or a missing view, ends the
						// countdown at zero.
						e.printStackTrace()
						// Removes the tick queued at the top of run(), so a broken date does not
						// retry every second.
						handler.removeCallbacks(runnable)
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
							View.VISIBLE
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
							View.VISIBLE
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
							View.VISIBLE
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
							"0"
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
							"0"
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
							"0"
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
							"ساعت"
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
							"دقیقه"
						containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
							"ثانیه"
					}
				}
			}
			// A delay of 0 runs the first tick on the handler's next turn, not inside this call.
			handler.postDelayed(runnable, 0)
			// Stored so the next bindData can cancel this timer before it binds another tile.
			countDownRunnable = runnable
		}

        /**
         * Shows card flashCount of the tile's children. Each child's eventData is a FlashCardItem
         * JSON, and its cover and background images fall back to the tile's own. It also wires the
         * sound, next, previous, tap and swipe controls.
         */
        fun initFlashCard(params: ViewGroup.LayoutParams, data: TileAdapterModel) {
            // childs!! requires a child list. With an empty list the block below is skipped, and
            // no card or control is set up.
            val childs = data.childs!!
            // flashCount must be a valid index here. bindData sets it to 0 before the first call.
            if (childs.size >= 1) {
                val gson = Gson()
                // A child whose eventData does not parse as a FlashCardItem throws here.
                flashItemData = gson.fromJson(childs[flashCount].eventData, FlashCardItem::class.java)
                // Text and image views on both faces are hidden when their field is null or empty,
                // and shown otherwise.
                containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility = if (flashItemData!!.frontText.isNullOrEmpty()) View.GONE else View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility = if (flashItemData!!.backText.isNullOrEmpty()) View.GONE else View.VISIBLE
                containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).visibility = if (flashItemData!!.frontImage.isNullOrEmpty()) View.GONE else View.VISIBLE
                containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).visibility = if (flashItemData!!.backImage.isNullOrEmpty()) View.GONE else View.VISIBLE
                // The front face shows the front title and subtitle from the card data.
                containerView.findViewById<TextView>(R.id.tv_front_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_front_card_subtitle).text = flashItemData!!.frontSubtitle
                if (!flashItemData!!.frontText.isNullOrEmpty())
                    containerView.findViewById<TextView>(R.id.tv_front_card_txt).setHtmlText(flashItemData!!.frontText!!) else containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_back_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_back_card_subtitle).text = flashItemData!!.frontSubtitle
                if (!flashItemData!!.backText.isNullOrEmpty())
                    containerView.findViewById<TextView>(R.id.tv_back_card_txt).setHtmlText(flashItemData!!.backText!!) else containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility = View.GONE

                // Must run after flashItemData is set, because it reads the current face's voice
                // from it.
                checkSoundFab()


                // Uses the child's coverUrl if it is non-empty, otherwise the tile's coverUrl. The
                // back background follows the same rule with backgroundImage.
                val coverUrl = if (!childs[flashCount].coverUrl.isNullOrEmpty()) childs[flashCount].coverUrl else data.coverUrl
                val backgroundImg = if (!childs[flashCount].backgroundImage.isNullOrEmpty()) childs[flashCount].backgroundImage else data.backgroundImage

                // The front background gets the cover and the back background gets the background
                // image, each loaded into its own view.
                containerView.findViewById<ImageView>(R.id.imv_front_card_bg).loadImage(itemView.context, coverUrl, null, containerView.findViewById(R.id.imv_front_card_bg))
                containerView.findViewById<ImageView>(R.id.imv_back_card_bg).loadImage(itemView.context, backgroundImg, null, containerView.findViewById(R.id.imv_back_card_bg))

                // Content images load only when present. An absent image leaves the view hidden by
                // the visibility rules above.
                flashItemData!!.frontImage?.let {
                    containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).loadImage(itemView.context, it, null, containerView.findViewById(R.id.imv_front_card_content_img))
                }
                flashItemData!!.backImage?.let {
                    containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).loadImage(itemView.context, it, null, containerView.findViewById(R.id.imv_back_card_content_img))
                }

                // One listener serves both faces and reads flashIsFront at tap time, so it plays
                // the voice of whichever face is showing.
                containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).setOnClickListener {
                    // Checks for null only. checkSoundFab hides the button when the voice is null
                    // or empty.
                    if (flashIsFront) {
                        if (flashItemData!!.frontVoice != null)
                            MusicPlay.playerInstance().play(itemView.context, flashItemData!!.frontVoice!!)
                    } else {
                        if (flashItemData!!.backVoice != null)
                            MusicPlay.playerInstance().play(itemView.context, flashItemData!!.backVoice!!)
                    }
                }

                // Next and previous both go through the animation gate in flashNextCard and
                // flashPrevCard.
                containerView.findViewById<FrameLayout>(R.id.fl_flash_next_btn).setOnClickListener {
                    flashNextCard(data, params)
                }
                containerView.findViewById<FrameLayout>(R.id.fl_flash_prev_btn).setOnClickListener {
                    flashPrevCard(data, params)
                }
                // A tap on the card container goes to FlashCardClickListener, which receives this
                // holder.
                containerView.findViewById<RelativeLayout>(R.id.rl_flash_card_cnt).setOnClickListener(FlashCardClickListener(this))
                // A swipe right goes back and a swipe left goes forward, matching the
                // SlideOutRight and SlideOutLeft animations those methods play.
                OnSwipeTouchListener(itemView.context, containerView.findViewById(R.id.rl_flash_card_cnt), object : OnSwipeListenerInf {
                    override fun onSwipeRight() {
                        flashPrevCard(data, params)
                    }

                    override fun onSwipeLeft() {
                        flashNextCard(data, params)
                    }

                    override fun onSwipeUp() {

                    }

                    override fun onSwipeDown() {

                    }

                })

            }
        }

        /**
         * Moves one card back with wrap-around and slides the current card out to the right.
         * FlashPrevCardListener runs when the 500 ms animation ends.
         */
        private fun flashPrevCard(data: TileAdapterModel, params: ViewGroup.LayoutParams) {
            // Ignores the request while a card animation is running, so fast swipes cannot skip
            // cards.
            if (!flipAnimFinish) return
            flipAnimFinish = false
            // The index changes before the animation plays, so the end listener sees the new
            // position.
            flashCount--
            if (flashCount < 0)
                // Wraps from the first card to the last. With 3 children, index 0 becomes -1 and
                // then 2.
                flashCount = data.childs!!.size - 1
            // The sound button is hidden for the animation. checkSoundFab decides its state again
            // from the card that is shown next.
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            // Plays on rl_flash_card_cnt, the same container that takes taps and swipes.
            YoYo.with(Techniques.SlideOutRight)
                    .duration(500)
                    .onEnd(FlashPrevCardListener(this, params, data))
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
        }

        /**
         * Moves one card forward with wrap-around and slides the current card out to the left.
         * FlashNextCardListener runs when the 500 ms animation ends.
         */
        private fun flashNextCard(data: TileAdapterModel, params: ViewGroup.LayoutParams) {
            if (!flipAnimFinish) return
            flipAnimFinish = false
            // With 3 children, index 2 becomes 3 and wraps to 0 below.
            flashCount++
            if (flashCount >= data.childs!!.size)
                flashCount = 0
            // As in flashPrevCard, the button stays hidden until the next card's state is checked.
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(500)
                    .onEnd(FlashNextCardListener(this, params, data))
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
        }

        /**
         * Enables and shows the sound button only when the face now showing has a non-empty voice.
         * Otherwise it disables and hides it.
         */
        fun checkSoundFab() {
            // flashIsFront selects the field: frontVoice for the front face, backVoice for the
            // back.
            var isEnable = if (flashIsFront) !flashItemData!!.frontVoice.isNullOrEmpty() else !flashItemData!!.backVoice.isNullOrEmpty()
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).isEnabled = isEnable
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = if (!isEnable) View.GONE else View.VISIBLE
        }

        /**
         * Makes every view in the list non-clickable, one view at a time.
         */
        private fun disableClickListView(listView: ArrayList<View>) {
            listView.apply {
                for (view in this) {
                    view.isClickable = false
                }
            }
        }

        /**
         * Makes every view in the list clickable again, the reverse of disableClickListView.
         */
        private fun enableClickListViews(listView: ArrayList<View>) {
            listView.apply {
                for (view in this) {
                    view.isClickable = true
                }
            }
        }

        /**
         * The holder is recycled between tiles, so each bind first stops the old countdown and
         * removes any module views. Then it sizes the tile and branches on the event.
         */
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {

            // Without this, an earlier CountDown tile's timer would keep writing into the views of
            // the new tile.
            countDownRunnable?.let { countDownHandler.removeCallbacks(it) }
            // Modules are inflated again on each bind, so the old ones must go first or they would
            // stack.
            containerView.findViewById<FrameLayout>(R.id.fl_include_module).removeAllViews()
            // The root container takes the exact tile size.
            val params = ConstraintLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            val tileImage = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple)
            // This is the image's own LayoutParams object, changed in place. The same object is
            // passed to checkLoadImage and the Vote and FlashCard helpers below.
            val imgParams = tileImage.layoutParams
            val moduleImgParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

            imgParams.width = data.tileImageWidth
            imgParams.height = data.tileImageHeight
            // A tile with height 0 wraps its content in height. A width of 0 is left as 0.
            if (imgParams.height == 0)
                imgParams.height = WRAP_CONTENT
            // The shimmer content is 90% of the tile. A 300x150 tile gives 270x135.
            moduleImgParams.width = (data.tileImageWidth * 0.9).toInt()
            moduleImgParams.height = (data.tileImageHeight * 0.9).toInt()
            containerView.findViewById<ConstraintLayout>(R.id.ll_tile_simple).layoutParams = params
            containerView.findViewById<LinearLayout>(R.id.shimmer_content).layoutParams = moduleImgParams

            // Rate is a separate if, not part of the chain below. A Rate tile also reaches the
            // chain's final else, which loads its cover and sets the image's click listener again.
            if (data.event == "Rate") {

                // Any failure here, whether in JSON parsing, the activity cast or inflation, is
                // only logged, and the tile keeps whatever was set before it.
                try {
                    // The rate settings decide whether the bar is shown, whether taps rate, or
                    // both.
                    val rateData:RateEventData  =
                        Gson().fromJson(data.eventData, RateEventData::class.java)
                    // The module container and the inflated bar both take the full tile size.
                    val mLayoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
                    val layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                    // SHOW and SHOW_RATE display the current rating: they request it over SignalR
                    // and inflate the rating bar.
                    if (rateData.rateExecType == RateExecuteType.SHOW.value
                        || rateData.rateExecType == RateExecuteType.SHOW_RATE.value
                    ) {
                        // Asks the server for this tile's rating. HomeFragment.setObserveView
                        // receives the bar below, so it can show the result.
                        SignalRWebSocket.instance(MApp.applicationContext()).invokeMethod(
                            SignalMethods.GET_RATE.value,
                            rateData.tileId
                        )

                        val layoutInflater = LayoutInflater.from(itemView.context)

                        // The bar is always centered horizontally. The position setting only picks
                        // top, bottom or vertical center.
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        // Any position value other than TOP or BOTTOM centers the bar in the tile.
                        if (rateData.position == RatePosition.TOP.value) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        } else if (rateData.position == RatePosition.BOTTOM.value) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        } else {
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = mLayoutParams
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).visibility = VISIBLE
                        // Inflated without attaching, and then added explicitly after the params
                        // are set.
                        val moduleMView = layoutInflater.inflate(
                            R.layout.partial_rate_bar,
                            containerView.findViewById<FrameLayout>(R.id.fl_include_module),
                            false
                        )
                        moduleMView.layoutParams = mLayoutParams
                        // The rating bar inside the inflated layout gets its own wrap-content
                        // params with the position rules.
                        val mScaleRatingBar: ScaleRatingBar = moduleMView.findViewById(R.id.rb_rate_star_module)
                        mScaleRatingBar.layoutParams = layoutParams
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).addView(moduleMView)
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()
                        // The item's context must be a MainActivity, or the cast throws and the
                        // catch logs it. Only a current HomeFragment gets the bar.
                        val parentFragment = (itemView.context as MainActivity).mainViewModel.fragNavController?.currentFrag
                        if (parentFragment is HomeFragment)
                            parentFragment.setObserveView(rateData,mScaleRatingBar)

                    }

                    // RATE and SHOW_RATE make the tile open its event on tap, both on the image
                    // and on the fl_rate_bar_touch area.
                    if (rateData.rateExecType == RateExecuteType.RATE.value
                        || rateData.rateExecType == RateExecuteType.SHOW_RATE.value
                    ) {

                        // The final else of the chain below sets this same image listener again,
                        // also to eventClick.
                        containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {
                            eventClick(data, mainViewModel)
                        }
                        containerView.findViewById<FrameLayout>(R.id.fl_rate_bar_touch).setOnClickListener {
                            eventClick(data, mainViewModel)
                        }
                    }

                }catch (e:Exception){
                    // The exception detail is dropped; only a fixed tag and message are logged.
                    Log.d("RateModule","Inflate Error")
                }


            } // Rate


            // The countdown view is inflated before initCountDown runs, because initCountDown
            // looks up the count-down text views by id inside it.
            if (data.event == "CountDown") {

                // The shimmer is shown first. checkLoadImage is called with byShimmer false, so
                // the JPG and PNG paths do not pass it the shimmer holder.
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = VISIBLE
                // The cover goes through the file-type dispatch, so a JSON cover plays as a Lottie
                // animation.
                checkLoadImage(imgParams, data.coverUrl)

                val layoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
                val layoutInflater = LayoutInflater.from(itemView.context)
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = layoutParams
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).visibility = VISIBLE
                // Inflated into fl_include_module, which takes the full tile size.
                val moduleMView = layoutInflater.inflate(
                    R.layout.inc_count_down_const,
                    containerView.findViewById<FrameLayout>(R.id.fl_include_module),
                    false
                )
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).addView(moduleMView)
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()


                // imgParams is passed but the timer works from the tile's eventData.
                initCountDown(imgParams, data)

            } // CountDown


            else if (data.event == "VoteItem") {
                // A vote tile shows its cover and sizes the hover animation to it. A tap then
                // plays the hover.
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = VISIBLE
                checkLoadImage(imgParams, data.coverUrl)
                // checkVoteItem only sizes the hover view. Playing it is left to selectVoteItem on
                // tap.
                checkVoteItem(data, containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple),
                    containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple_hover),imgParams)

                // A tap plays the hover animation and logs the tile's serverId. This tile does not
                // call eventClick.
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {
                    selectVoteItem(data, containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple),
                        containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple_hover),imgParams)

                    // setLogs receives the serverId as a string.
                    setLogs(data.serverId.toString())

                }
            }  // Vote


            else if (data.event == "FlashCard") {
                // The flash card replaces the tile's content with partial_flash_card at the full
                // tile size.
                val mLayoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
                val layoutInflater = LayoutInflater.from(itemView.context)
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = mLayoutParams
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).visibility = VISIBLE
                // Inflated without attaching, then added below, as in the other module branches.
                val moduleMView =layoutInflater.inflate(R.layout.partial_flash_card,containerView.findViewById<FrameLayout>(R.id.fl_include_module),false)

                containerView.findViewById<FrameLayout>(R.id.fl_include_module).addView(moduleMView )
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()

                // Reset before initFlashCard, because a recycled holder keeps the index of its
                // last deck, which may be out of range for this tile.
                flashCount = 0
                // imgParams becomes the params that the next and previous handlers pass on to
                // their animation listeners.
                initFlashCard(imgParams,data)
            } // Flash Card


            else  if (data.event == "FooterRow") {

                // A footer row is a blank spacer of the tile's size, which takes no taps.
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams = imgParams
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).scaleType =  ImageView.ScaleType.FIT_XY
                // The image is set to the bg_trans_pixel drawable and stretched with FIT_XY to the
                // tile size.
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.bg_trans_pixel))
                // Disabled and not clickable, so a listener left from an earlier bind of this
                // holder does not fire.
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).isEnabled = false
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).isClickable = false

            }  // End Row

            else {

                // Default tile: shows the cover and opens the tile's event on tap.
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = VISIBLE
                // The cover can be a JPG, a PNG or a Lottie JSON; checkLoadImage chooses how to
                // show it.
                checkLoadImage(imgParams, data.coverUrl)
                // Set on every bind, so it replaces any listener left from the holder's previous
                // tile.
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {

                    // ClickMiddle tiles open whichever child the page's middle slider currently
                    // shows, not their own event.
                    if(data.event == "ClickMiddle"){
                        // Both maps are keyed by the current pageId and filled by the MiddleSlider
                        // branch of HomeBaseAdp.bindData.
                        val slider = AppSchema.instance.middleSlider[mainViewModel.pageId]
                        val position = slider?.sliderPosition
                        // sliderPosition is taken as 1-based: position 3 opens sliderTiles[2].
                        // With no middle slider for this page, position is null and the !! throws
                        // on tap.
                        eventClick(AppSchema.instance.sliderTiles[mainViewModel.pageId]?.get(position!! - 1) as TileAdapterModel, mainViewModel)

                    }else {
                        // Any other tile opens its own event.
                        eventClick(data, mainViewModel)

                    }

                }  // Else

            }
        }

        /**
         * Shows a tile cover by file type. JPG and PNG load into the image view, JSON plays in the
         * Lottie view, and any other type loads as an image with the shimmer holder.
         */
        private fun checkLoadImage(
            params: ViewGroup.LayoutParams,
            imgUrl: String,
            tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple),
            byShimmer: Boolean = false
        ) {


            // getFileType decides the branch from the URL string.
            when (getFileType(imgUrl)) {
                FileTypeEnum.JPG -> {
                    // The shimmer holder is passed only when byShimmer is true. Every call in this
                    // file uses the default false.
                    loadImage(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null, tileImage)
                }
                FileTypeEnum.PNG -> {
                    loadImage(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null, tileImage)
                }
                FileTypeEnum.JSON -> {
                    // A JSON cover is treated as a Lottie animation and is not loaded into the
                    // image view.
                    loadJson(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null)
                }

                else -> {
                    // Unknown types always pass the shimmer holder, unlike the JPG and PNG
                    // branches.
                    loadImage(params, imgUrl, containerView.findViewById(R.id.shimmer_holder))
                }
            }

        }

        /**
         * Applies params and FIT_XY to the target image, then loads the URL through the ImageView
         * loadImage extension with the optional shimmer holder.
         */
        private fun loadImage(
            params: ViewGroup.LayoutParams,
            imgUrl: String,
            shimmerHolder : ShimmerFrameLayout? = null,
            tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple)
        ) {
            // The same params object the caller passed, for example the imgParams of bindData, is
            // set on this image.
            tileImage.layoutParams = params
            tileImage.scaleType = ImageView.ScaleType.FIT_XY
            // Calls the extension function on the view, not this method. It gets the view's
            // context and uses the view itself as the placeholder.
            tileImage.loadImage(tileImage.context, imgUrl,shimmerHolder,tileImage)
        }

        /**
         * Shows the Lottie view at the given size and plays the animation once its JSON has been
         * downloaded.
         */
        private fun loadJson(params: ViewGroup.LayoutParams, jsonUrl: String,shimmerHolder : ShimmerFrameLayout? = null) {

            // The Lottie view becomes visible before the download finishes, so it sits empty until
            // the callback runs.
            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).visibility = VISIBLE

            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).layoutParams = params

            // The lambda runs when loadJsonFileFromUrl delivers the file content as a string.
            loadJsonFileFromUrl(jsonUrl, { json ->
                // Show the downloaded animation and stop the placeholder shimmer
                val lottieTile = containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple)
                lottieTile.setAnimationFromJson(json, null)
                lottieTile.playAnimation()
                // The shimmer is stopped only if one was passed. With byShimmer false it is null,
                // and no shimmer is stopped.
                shimmerHolder?.stopShimmer()
            })
        }

        /**
         * Plays the hover animation over a vote tile when it is tapped, on the main dispatcher.
         */
        private fun selectVoteItem(
            tile: TileAdapterModel,
            tileImageView: ImageView,
            hoverLottieTile: LottieAnimationView,
            params: ViewGroup.LayoutParams
        ) {

            // Launched on Main, so the view changes happen on the UI thread even though they are
            // wrapped in a coroutine.
            GlobalScope.launch(Dispatchers.Main) {
                // Show the hover animation over the selected tile
                hoverLottieTile.layoutParams = params
                hoverLottieTile.visibility = VISIBLE
                hoverLottieTile.playAnimation()
            }
        }

        /**
         * Sizes the hover animation to the tile during bind, without showing or playing it.
         */
        private fun checkVoteItem(
            tile: TileAdapterModel,
            tileImageView: ImageView,
            hoverLottieTile: LottieAnimationView,
            params: ViewGroup.LayoutParams
        ) {

            // Only the size is set here. The view's visibility is left as it is.
            GlobalScope.launch(Dispatchers.Main){
                // Size the hover animation to the tile
                hoverLottieTile.layoutParams = params
            }
        }
    }

    /**
     * Builds one template tile at runtime. Its description holds a Template JSON with a background
     * and a position mode, and each child tile holds children whose description is a
     * TemplateChildes JSON for one text, image, button or object view. Only the Absolute position
     * mode builds anything.
     */
    class InnerTemplateHolder(values:Map<String, Any>,containerView:View):MoreViewHolder<TileAdapterModel>(
        values,
        containerView
    ) {
        /**
         * Receives the eventClick calls from callEventClick, and its pageId is changed there.
         */
        private val mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel

        /**
         * Supplies the base profile that callEventClick passes to createTemplateApi.
         */
        private val viewModel: HomeViewModel = values["viewModel"] as HomeViewModel

        /**
         * Shared by every countdown this holder starts. bindData clears all of its callbacks at
         * once.
         */
        private val countDownHandler = Handler()

        /**
         * Changes the view's current params in place and asks for no layout. Callers call it after
         * addView, because the parent may replace the params with its own type when the view is
         * added, and then call requestLayout themselves.
         */
        private fun setMargins(myView: View, l: Int, t: Int, r: Int, b: Int) {
            val p = myView.layoutParams as ViewGroup.MarginLayoutParams
            // The view's params must be MarginLayoutParams, or the cast throws.
            p.setMargins(l, t, r, b)
        }

        /**
         * A null argument keeps the existing margin on that side. The view's params must be
         * RelativeLayout.LayoutParams, or the cast throws.
         */
        private fun lSetMargins(linear: LinearLayout, l: Int?=null, t: Int?=null, r: Int?=null, b: Int?=null) {
            val layoutParams = linear.layoutParams as RelativeLayout.LayoutParams
            // With l = 10 and the rest null, only the left margin becomes 10.
            layoutParams.setMargins(
                l ?: layoutParams.leftMargin,
                t ?: layoutParams.topMargin,
                r ?: layoutParams.rightMargin,
                b ?: layoutParams.bottomMargin
            )
            // Unlike setMargins, this one asks for layout itself.
            linear.invalidate()
            linear.requestLayout()
        }

        /**
         * Hides every shimmer placeholder first, then shows every real view in the given lists.
         */
        private fun showRealObjects(
            realObjects: ArrayList<View>,
            shimmerObjects: ArrayList<ShimmerFrameLayout>
        ) {
            // GONE, so the placeholders also give up their space in the layout.
            for (item in shimmerObjects) {
                item.visibility = View.GONE
            }

            for (item in realObjects) item.visibility = View.VISIBLE
        }

        private fun setTemplateData(
            template: TemplateChildes,
            model: TileAdapterModel
        ) {
            val childes = Gson().fromJson(model.description, TemplateChildes::class.java)
        }

        /**
         * Opens a template child's event. It first makes the child's serverId the current pageId,
         * which later page-keyed lookups and the pageId == "0" checks then see.
         */
        private fun callEventClick(tile: TileAdapterModel){
            // Changing pageId affects slider history and MiddleSlider lookups, which are keyed by
            // page.
            mainViewModel.pageId = tile.serverId.toString()
            // Link events get their eventData rebuilt through createTemplateApi before the click.
            // The result is written back into the tile, so a later click starts from the rebuilt
            // value.
            if (tile.event == "Link"){
                tile.eventData = tile.eventData.createTemplateApi(
                    pageId = tile.serverId,
                    item = tile.eventData,
                    profile = viewModel.baseProfile.value
                )
            }
            // Uses the same eventClick path as every other tile.
            eventClick(tile,mainViewModel)
        }

        /**this method init count down template
         * @templateChild = TemplateChild
         * @data = TileAdapterModel*/
        private fun initCountDown(templateChild: TemplateChildes, data: TileAdapterModel) {
            // Same text sizing as SimpleHolder: the last argument 2 is COMPLEX_UNIT_SP, for a
            // range of 12sp to 16sp in 2sp steps.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title), 12, 16, 2, 2
            )

            /**set font family*/
            val tv1 = containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one)
            // The font comes from the template child, not the fixed bold font SimpleHolder uses.
            tv1.setFont(templateChild.fontFamily)
            val tv11 =
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title)
            tv11.setFont(templateChild.fontFamily)
            val tv2 = containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two)
            tv2.setFont(templateChild.fontFamily)
            val tv22 =
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title)
            tv22.setFont(templateChild.fontFamily)
            val tv3 = containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three)
            tv3.setFont(templateChild.fontFamily)
            val tv33 =
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title)
            tv33.setFont(templateChild.fontFamily)


            // A color containing '#' is parsed with Color.parseColor, for example "#FF0000";
            // anything else uses color_black. This runs outside any try, so a malformed '#' value
            // throws from the bind.
            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            // Posts to the holder's handler, so bindData's removeCallbacksAndMessages(null) stops
            // every countdown of the previous template.
            val handler = countDownHandler
            // lateinit lets run() remove itself by reference. It is assigned before the first
            // post.
            lateinit var runnable: Runnable
            var jsonObject = JsonObject()
            // Invalid JSON falls back to an object with the default date and time. A valid object
            // without those keys uses the defaults below.
            jsonObject = try {
                Gson().fromJson(data.eventData, JsonObject::class.java)
            } catch (e: Exception) {
                JsonObject().apply {
                    addProperty("Date", "10/10/1398")
                    addProperty("Time", "10:00")
                }
            }
            // Unlike SimpleHolder, no calendar conversion is done here. The date is parsed exactly
            // as given.
            var date = "10/10/1398"
            var time = "10:00"

            // Keys are matched by exact name, "Date" and "Time".
            if (jsonObject.has("Date"))
                date = jsonObject.get("Date").asString

            if (jsonObject.has("Time"))
                time = jsonObject.get("Time").asString


            // Parsed as "MM/dd/yyyy HH:mm", e.g. "10/10/1398 10:00". The fallback date parses as a
            // year long past, so the expired branch shows.
            val timeEnd = "$date $time"

            runnable = object : Runnable {
                override fun run() {
                    try {
                        // The next tick is queued before parsing, so it stays queued even when the
                        // code below throws; the expired branch and the catch path remove it.
                        handler.postDelayed(this, 1000L)
                        // A new parser each tick, in the default time zone and locale.
                        val sdf: SimpleDateFormat =
                            SimpleDateFormat("MM/dd/yyyy HH:mm")

                        // The same string is parsed on every tick. The current time comes from the
                        // clock each time.
                        val eventDate: Date = sdf.parse(timeEnd)

                        val now: Date = Date()


                        // Counts down while now is not after the target, including the exact
                        // target time.
                        if (!now.after(eventDate)) {

                            // A Joda Period from now to the target, split into the standard
                            // year-to-second fields.
                            val period = Period(now.time, eventDate.time)

                            var second = ""
                            var minutes = ""
                            var hour = ""
                            var day = ""
                            var month = ""
                            var year = ""

                            year = period.years.toString()
                            month = period.months.toString()
                            // Weeks are folded into days: 1 week and 2 days give "9".
                            day = (period.weeks * 7 + period.days).toString()
                            hour = period.hours.toString()
                            minutes = period.minutes.toString()
                            second = period.seconds.toString()

                            // show the largest non-zero unit followed by the next two smaller units
                            val partThree: String
                            val partTwo: String
                            val partOne: String
                            val unitStringOne: String
                            val unitStringTwo: String
                            val unitStringThree: String

                            // The year case. With 1 year 2 months 10 days left it shows 1, 2 and
                            // 10, with the year, month and day labels.
                            if (year != "0") {
                                partThree = year
                                partTwo = month
                                partOne = day
                                unitStringOne = "سال"
                                unitStringTwo = "ماه"
                                unitStringThree = "روز"
                            } else if (month != "0") {
                                // No years left: months, days and hours, with matching labels.
                                partThree = month
                                partTwo = day
                                partOne = hour
                                unitStringOne = "ماه"
                                unitStringTwo = "روز"
                                unitStringThree = "ساعت"
                            } else if (day != "0") {
                                partThree = day
                                partTwo = hour
                                partOne = minutes
                                unitStringOne = "روز"
                                unitStringTwo = "ساعت"
                                unitStringThree = "دقیقه"
                            } else {
                                partThree = hour
                                partTwo = minutes
                                partOne = second
                                unitStringOne = "ساعت"
                                unitStringTwo = "دقیقه"
                                unitStringThree = "ثانیه"
                            }


                            // The titles are forced visible on every tick. The number views are
                            // not touched.
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
                                View.VISIBLE


                            // partThree, the largest unit, goes into the part_three views.
                            // partOne, the smallest, goes into part_one.
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
                                partThree
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
                                unitStringOne

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
                                partTwo
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
                                unitStringTwo


                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
                                partOne
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
                                unitStringThree


                        } else {
                            // Past the target: all numbers show "0" with the hour, minute and
                            // second labels, and the timer stops.
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
                                View.VISIBLE


                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
                                "0"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
                                "0"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
                                "0"


                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
                                "ساعت"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
                                "دقیقه"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
                                "ثانیه"

                            // Removes the tick queued at the top of this run, so nothing more runs
                            // for this countdown.
                            handler.removeCallbacks(runnable)
                        }
                    } catch (e: Exception) {
                        // On any failure (for example an unparseable date) the tile shows zeros,
                        // like the expired case, and the tick queued at the top is removed.
                        e.printStackTrace()
                        handler.removeCallbacks(runnable)

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
                            View.VISIBLE
                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
                            View.VISIBLE
                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
                            View.VISIBLE


                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
                            "0"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
                            "0"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
                            "0"


                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
                            "ساعت"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
                            "دقیقه"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
                            "ثانیه"


                    }
                }
            }
            // The first tick runs on the handler's next turn. Later ticks requeue themselves at 1
            // s intervals.
            handler.postDelayed(runnable, 0)
        }

        /**
         * Each bind clears the old template, sizes the tile and, in Absolute mode, creates one
         * view per template child inside either the under frame or the top frame.
         */
        override fun bindData(cardTile: TileAdapterModel, payloads: List<Any>) {
            // null removes every callback and message, so any number of countdowns from the last
            // template stop together.
            countDownHandler.removeCallbacksAndMessages(null)

            // The tile's description must parse as a Template. Its children are read from the
            // tile's childs, not from this object.
            val template = Gson().fromJson(cardTile.description, Template::class.java)
            // The background URL is the file base from ApiService joined with the template's bg
            // value.
            val bgImage = ApiService.file + template.bg

            // Passed to showRealObjects after the background loads.
            var realObjects: ArrayList<View> = ArrayList()
            var shimmerObjects: ArrayList<ShimmerFrameLayout> = ArrayList()

            val widthTile = cardTile.tileImageWidth
            val heightTile = cardTile.tileImageHeight
            // Assigned to ll_tile_template right away. The CountDown branch changes its gravity
            // later through this same object.
            val backgroundLayoutParams = LinearLayout.LayoutParams(widthTile, heightTile)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_template).layoutParams = backgroundLayoutParams
            // Both frames are emptied, so the views from the holder's previous tile do not stay
            // behind.
            containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent).removeAllViews()
            containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent).removeAllViews()

            // Decides whether the template's views wait for the background load or are shown right
            // away.
            val hasBg = !bgImage.isNullOrEmpty() && bgImage != ""
            // Only the Absolute mode builds children. For any other mode the tile is sized and
            // cleared, and nothing more is added.
            if (template.positionMode == PositionMode.Absolute.value) {


                // Two levels: each child of the tile holds its own children, and each of those
                // becomes one view. childs!! is required at both levels.
                cardTile.childs!!.toList().forEach { tlst ->


                    tlst.childs!!.toList().forEach { templateChild ->

                        val tcStruct = Gson().fromJson(templateChild.description, TemplateChildes::class.java)

                        // Text children: a LinearLayout wrapper holding one TextView, sized from
                        // the struct and placed by its margins.
                        if (tcStruct.type == ChildType.Text.value) {

                            val textWidth = tcStruct.width
                            // Const mode wraps the height to the text, and other modes use the
                            // struct's height. Width always comes from the struct.
                            val textHeight = if (tcStruct.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT else tcStruct.height
                            val textLayoutParams = LinearLayout.LayoutParams(textWidth, textHeight)
                            val llText = LinearLayout(itemView.context)
                            llText.layoutParams = textLayoutParams
                            // The TextView is created with default params, and the wrapper carries
                            // the size.
                            val tv = TextView(itemView.context)
                            // setFont takes the struct's font family directly.
                            tv.setFont(tcStruct.fontFamily)
                            // Carriage-return entities become newlines, then every newline becomes
                            // <br/>, because HTML rendering drops raw line breaks. For example,
                            // "a&#x0D;b" ends up as "a<br/>b".
                            tv.setHtmlText(tcStruct.value.replace("&#x0D;", "\n").replace("\n", "<br/>"))
                            // The same color rule as the countdown: values containing '#' are
                            // parsed, and anything else is black.
                            tv.setTextColor(if (tcStruct.color.contains("#")) Color.parseColor(tcStruct.color) else ContextCompat.getColor(itemView.context, R.color.color_black))
                            llText.addView(tv)

                            // Resize lets the text shrink from its size down to 4sp. Other modes
                            // allow 1sp of shrink. Sizes below 6 are raised to 6: fontSize 4 gives
                            // 4–6sp in Resize mode and 5–6sp otherwise, and fontSize 14 gives
                            // 13–14sp otherwise.
                            if (tcStruct.showMode == ShowMode.Resize.value) {
                                val tVTxSize = if (tcStruct.fontSize > 6) tcStruct.fontSize else 6
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 4, tVTxSize, 2, TypedValue.COMPLEX_UNIT_SP)

                            } else {
                                val tVTxSize = if (tcStruct.fontSize > 6) tcStruct.fontSize else 6
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, tVTxSize - 1, tVTxSize, 2, TypedValue.COMPLEX_UNIT_SP)
                            }



                            // isUnderBg picks the frame: fl_under_card_tile_parent when it is
                            // true, fl_top_card_tile_parent otherwise.
                            if (tcStruct.isUnderBg) {
                                containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent).addView(llText)
                            } else {
                                containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent).addView(llText)
                            }
                            // Set after addView, so the change lands on the params the frame keeps
                            // for the child. Only the left and top margins position it.
                            setMargins(llText, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)

                            // Right, Left and Center map to gravity. Any other value defaults to
                            // right.
                            val gravity = when {
                                tcStruct.align == Align.Right.value -> Gravity.RIGHT
                                tcStruct.align == Align.Left.value -> Gravity.LEFT
                                tcStruct.align == Align.Center.value -> Gravity.CENTER

                                else -> {
                                    Gravity.RIGHT
                                }
                            }
                            // Both the wrapper and the text get top gravity combined with the
                            // horizontal alignment.
                            val mGravity = Gravity.TOP or gravity
                            llText.gravity = mGravity
                            tv.gravity = mGravity


                            llText.invalidate()
                            llText.requestLayout()

                            // Children under the background hand their click to the whole tile
                            if (tcStruct.isUnderBg && templateChild.event != "Disabled") {
                                // The whole tile's click listener is replaced each time, so the
                                // last enabled child in the under frame decides what a tile tap
                                // opens.
                                containerView.findViewById<LinearLayout>(R.id.ll_tile_template).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            } else {
                                // Top children, and under children marked Disabled, get a listener
                                // on their own wrapper instead.
                                llText.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            }
                        } else if (tcStruct.type == ChildType.Image.value) {

                            // Same sizing rule as text: Const wraps the height, and other modes
                            // use the struct's height.
                            val imageWidth = tcStruct.width
                            val imageHeight = if (tcStruct.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT else tcStruct.height
                            val imageLayoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
                            val llImage = LinearLayout(itemView.context)
                            llImage.layoutParams = imageLayoutParams
                            val img = ImageView(itemView.context)
                            img.layoutParams = imageLayoutParams
                            llImage.addView(img)

                            // Only Resize stretches the image to fill the box with FIT_XY. Other
                            // modes keep the ImageView's default scale type.
                            if (tcStruct.showMode == ShowMode.Resize.value) {
                                img.scaleType = ImageView.ScaleType.FIT_XY
                            }
                            // The struct's value is the image URL, loaded with the view itself as
                            // the placeholder.
                            img.loadImage(itemView.context, tcStruct.value, null, img)

                            // Placed in the under or top frame and wired for clicks exactly like
                            // text children.
                            if (tcStruct.isUnderBg) {
                                containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent).addView(llImage)
                            } else {
                                containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent).addView(llImage)
                            }
                            setMargins(llImage, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)
                            llImage.invalidate()
                            llImage.requestLayout()

                            if (tcStruct.isUnderBg && templateChild.event != "Disabled") {
                                containerView.findViewById<LinearLayout>(R.id.ll_tile_template).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            } else {
                                llImage.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            }


                        } else if (tcStruct.type == ChildType.Button.value) {

                            // A button is an image view built the same way as an Image child.
                            val imageWidth = tcStruct.width
                            val imageHeight = if (tcStruct.showMode == ShowMode.Const.value) LinearLayout.LayoutParams.WRAP_CONTENT else tcStruct.height
                            val imageLayoutParams = LinearLayout.LayoutParams(imageWidth, imageHeight)
                            val llImage = LinearLayout(itemView.context)
                            llImage.layoutParams = imageLayoutParams
                            val img = ImageView(itemView.context)
                            img.layoutParams = imageLayoutParams
                            llImage.addView(img)

                            if (tcStruct.showMode == ShowMode.Resize.value) {
                                img.scaleType = ImageView.ScaleType.FIT_XY
                            }
                            // Unlike Image children, an empty value skips the load and leaves an
                            // empty clickable box.
                            if (!tcStruct.value.isNullOrEmpty())
                                img.loadImage(itemView.context, tcStruct.value, null, img)


                            if (tcStruct.isUnderBg) {
                                containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent).addView(llImage)
                            } else {
                                containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent).addView(llImage)
                            }
                            setMargins(llImage, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)
                            llImage.invalidate()
                            llImage.requestLayout()

                            if (tcStruct.isUnderBg && templateChild.event != "Disabled") {
                                containerView.findViewById<LinearLayout>(R.id.ll_tile_template).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            } else {
                                llImage.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        setTemplateData(tcStruct, templateChild)
                                        callEventClick(templateChild)
                                    }
                                })
                            }
                        } else if (tcStruct.type == ChildType.Object.value) {
                            // An object child is added to one of the two whole frames, chosen by
                            // isUnderBg.
                            val parent = if (tcStruct.isUnderBg) containerView.findViewById<FrameLayout>(R.id.fl_under_card_tile_parent) else containerView.findViewById<FrameLayout>(R.id.fl_top_card_tile_parent)

                            // CountDown is the only object event handled. Other objects add
                            // nothing.
                            if (tcStruct.event == "CountDown") {
                                val countWidth = tcStruct.width
                                val countHeight = tcStruct.height
                                // The countdown size is applied to the whole parent frame, not
                                // only to the inflated child. Other children in that frame share
                                // the resized area.
                                val countLayoutParams = FrameLayout.LayoutParams(countWidth, countHeight)
                                val layoutInflater = LayoutInflater.from(itemView.context)
                                // Inflated without attaching, then added below.
                                val child = layoutInflater.inflate(R.layout.inc_count_down_const, parent, false)
                                val gravity = Gravity.CENTER
                                // Centers the tile's background layout through the params already
                                // set on ll_tile_template.
                                backgroundLayoutParams.gravity = gravity

                                // Replaces the frame's params, so the margins set just below apply
                                // to the new params.
                                parent.layoutParams = countLayoutParams

                                parent.addView(child)

                                // The parent frame itself is offset by the child's margins.
                                setMargins(parent, tcStruct.marginLeft, tcStruct.marginTop, 0, 0)
                                parent.invalidate()
                                parent.requestLayout()

                                // A new tile carrying only the child's eventData, which is all
                                // initCountDown reads from the tile.
                                val tileData = TileAdapterModel()
                                tileData.eventData = templateChild.eventData
                                // Starts a timer on the holder's shared handler. Several countdown
                                // objects in one template each run their own.
                                initCountDown(tcStruct, tileData)

                            }
                        }
                    }
                }
                // The template's views are revealed once the background image has loaded
                if (hasBg) {
                    // The background loads with the template shimmer, and the lambda shows the
                    // real views.
                    containerView.findViewById<ImageView>(R.id.imv_tile_template).loadImage(itemView.context, bgImage, containerView.findViewById<ShimmerFrameLayout>(R.id.template_shimmer_holder), containerView.findViewById<ImageView>(R.id.imv_tile_template), {
                        showRealObjects(realObjects, shimmerObjects)

                    })
                } else {
                    // With no background, the views are shown at once.
                    showRealObjects(realObjects, shimmerObjects)
                }
            }
        }
    }

    /**
     * Binds a template row tile by status. LOADING shows a loading animation, FAILURE a retry
     * button, an empty list a no-data image, and anything else an inner reversed horizontal list
     * of InnerTemplateHolder tiles.
     */
    class TemplateHolder(values: Map<String, Any>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {

        /**
         * All three collaborators are passed on to InnerTemplateAdapter for the inner tiles.
         */
        private val mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel
        private val viewModel: HomeViewModel = values["viewModel"] as HomeViewModel
        private val homeFragment :HomeFragment = values["homeFragment"] as HomeFragment

        // Calls the failed template's api again with the request settings packed in its eventData.
        private fun templateRetryListener(tile: TileAdapterModel) = View.OnClickListener {
            // eventData must parse as TemplateData. It carries the server id, the theme data, the
            // api and the no-data cover.
            val data = Gson().fromJson(tile.eventData, TemplateData::class.java)
            // Retries with the stored method and api. The page index is read from
            // templatePageIndex for that api, or defaults to 1.
            viewModel.callTemplateApi(data.serverId, data.themeEventData, data.themeEventData.method, data.templateApi,
                data.themeEventData.templateId, data.parentTileTitle, data.templateNoDataCover,
                viewModel.templatePageIndex[data.templateApi]?.value ?: 1)
        }

        /**
         * Chooses one state by the when below, with the status checked before the children.
         */
        override fun bindData(rowCart: TileAdapterModel, payloads: List<Any>) {
            // A description of "ScrollHorizontal" makes the container wrap its content. Any other
            // value leaves the container's params as they are, including params set by an earlier
            // bind of this holder.
            if (rowCart.description == "ScrollHorizontal"){
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val linear = containerView.findViewById<RelativeLayout>(R.id.rl_recycle_template)
                linear.layoutParams = params
            }

            when {
                // Loading wins over any children: a LOADING tile shows only the loading view and
                // plays the Lottie animation.
                rowCart.tileStatus == TileStatus.LOADING ->{
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.VISIBLE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE
                    containerView.findViewById<LottieAnimationView>(R.id.template_lottie_loading).playAnimation()
                }

                // FAILURE hides the other states and shows the retry container. The retry button
                // gets a listener bound to this tile's eventData.
                rowCart.tileStatus == TileStatus.FAILURE ->{
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.VISIBLE
                    containerView.findViewById<ImageView>(R.id.btn_template_retry).setOnClickListener(templateRetryListener(rowCart))
                }
                // Reached only when the status is neither LOADING nor FAILURE and the tile has no
                // children.
                rowCart.childs.isNullOrEmpty() -> {
                    // The no-data image takes the full tile size and is stretched with FIT_XY.
                    val rlParams = RelativeLayout.LayoutParams(
                        rowCart.tileImageWidth,
                        rowCart.tileImageHeight
                    )
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).layoutParams =rlParams
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).scaleType =ImageView.ScaleType.FIT_XY
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    // eventData must parse as TemplateData, because its no-data cover is the
                    // fallback below.
                    val inputData: TemplateData = Gson().fromJson(
                        rowCart.eventData,
                        TemplateData::class.java
                    )
                    // The tile's coverUrl is used if it is non-empty, otherwise the template's
                    // templateNoDataCover.
                    val noDataCover = if(rowCart.coverUrl.isNullOrEmpty())
                        inputData.templateNoDataCover
                    else rowCart.coverUrl
                    // With neither image set, the no-data container stays visible with an empty
                    // image.
                    if (!noDataCover.isNullOrEmpty()){
                        containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).loadImage(
                            itemView.context,
                            noDataCover,
                            null,
                            containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found),
                            {
                                // The lambda hides template_data_not_exist.
                                containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                            }
                        )
                    }

                }
                else ->{
                    // Has children: all status views are hidden and the inner list is shown.
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    // Reversed horizontal layout, so the first template tile sits at the far end
                    // of the row.
                    val layoutManager = LinearLayoutManager(itemView.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    layoutManager.reverseLayout = true
                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).layoutManager = layoutManager
                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).isNestedScrollingEnabled = false

                    // A new adapter on every bind. It is emptied and then given a list copy of the
                    // children.
                    val rc =  InnerTemplateAdapter().initAdapter(
                        containerView.findViewById(R.id.rc_template_row),
                        mainViewModel,
                        viewModel,homeFragment
                    )
                    // Clears the backing list and then the adapter data, the same two-step reset
                    // the other branches use.
                    rc.list.clear()
                    rc.removeAllData()
                    rc.loadData(rowCart.childs!!.toList())
                }
            }
        }
    }

    /**
     * Binds one form-element tile: the tile size, a stretched cover image, and the form control
     * that formElementFactory builds from the shared form config.
     */
    class FormBuilderHolder(values: Map<String, Any?>, containerView: View) : MoreViewHolder<TileAdapterModel>(values, containerView) {
        override fun bindData(field: TileAdapterModel, payloads: List<Any>) {

                // Parses the form settings from AppSchema on every bind, so a change there shows
                // up at the next bind.
                val config= Gson().fromJson(AppSchema.instance.formBuilderData, FormBuilderData::class.java)


                    // The tile takes its exact size, and the cover fills it with FIT_XY.
                    val backgroundLayoutParams = LinearLayout.LayoutParams(field.tileImageWidth, field.tileImageHeight)
                    containerView.findViewById<LinearLayout>(R.id.ll_tile_fb).layoutParams = backgroundLayoutParams


                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb).scaleType = ImageView.ScaleType.FIT_XY
                    containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb).loadImage(MApp.applicationContext(), field.coverUrl, null, containerView.findViewById<AppCompatImageView>(R.id.img_tile_fb))
                // Builds the element into rl_tile_fb from the tile and the parsed config.
                formElementFactory(itemView.context, containerView.findViewById<RelativeLayout>(R.id.rl_tile_fb), field, config)


                 }

    }

    /**
     * Binds one roulette tile. It hides and resets the four answer images and the question panel,
     * splits the tile height between the pictures and the question, loads the frame images, and
     * then hands the rest to RollBindData on the IO dispatcher.
     */
    class RollHolder(values: Map<String, Any>, containerView: View) : MoreViewHolder<TileAdapterModel>(values, containerView) {

        /**
         * Resets every view before the new tile's data arrives, because the holder may still show
         * a previous roulette's state.
         */
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val tileImageWidth = data.tileImageWidth
            val tileImageHeight = data.tileImageHeight
            // Sets the root size first, and sets it again near the end with the same values.
            val params = LinearLayout.LayoutParams(tileImageWidth, tileImageHeight)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_roll).layoutParams = params

            // All four answer images start hidden.
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_one).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_two).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_three).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_four).visibility = View.GONE
            // The question panel starts hidden, transparent and pushed down by its own height.
            containerView.findViewById<RelativeLayout>(R.id.rl_question_root).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.rl_question_root).alpha = 0F
            // height is 0 when the panel has not been laid out yet, so the offset can be 0 on a
            // first bind.
            containerView.findViewById<RelativeLayout>(R.id.rl_question_root).translationY = containerView.findViewById<RelativeLayout>(R.id.rl_question_root).height.toFloat()

            // The split is driven by the first child, which must exist and have a positive height.
            if (data.childs!!.toList().isNotEmpty()) {
                if (data.childs!![0].tileImageHeight > 0) {

                    // Base on height, 1/2 height for picture and 1/2 height for question
                    var picsHeight = data.tileImageHeight / 2
                    // Default split in halves. A 600-pixel tile gives 300 and 300.
                    var questionHeight = data.tileImageHeight / 2

                    // The question takes the child's height, the pictures get the rest
                    if (data.childs!![0].tileImageHeight < data.tileImageHeight) {
                        // A child shorter than the tile takes its own height for the question, and
                        // the pictures get the rest. With a 600-pixel tile and a 200-pixel child,
                        // the pictures get 400 and the question 200. A child of 600 or more keeps
                        // the halves.
                        picsHeight = data.tileImageHeight - data.childs!![0].tileImageHeight
                        questionHeight = data.childs!![0].tileImageHeight
                    }

                    // The pictures row height is written back through its existing params.
                    val lp0 = containerView.findViewById<LinearLayout>(R.id.ll_pics_parent).layoutParams
                    lp0.height = picsHeight
                    containerView.findViewById<LinearLayout>(R.id.ll_pics_parent).layoutParams = lp0

                    // The question area spans the full width at the computed height.
                    val lp = containerView.findViewById<RelativeLayout>(R.id.rl_question_parent).layoutParams
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                    lp.height = questionHeight
                    containerView.findViewById<RelativeLayout>(R.id.rl_question_parent).layoutParams = lp

                    // The question background is the first child's exact size.
                    val backgroundParams = RelativeLayout.LayoutParams(data.childs!![0].tileImageWidth, data.childs!![0].tileImageHeight)

                    containerView.findViewById<ImageView>(R.id.img_roll_question_bg).layoutParams = backgroundParams
                    containerView.findViewById<ImageView>(R.id.img_roll_question_bg).scaleType = ImageView.ScaleType.FIT_XY
                    // On a failed load, onFailedAction sets the background color to transparent.
                    containerView.findViewById<ImageView>(R.id.img_roll_question_bg).loadImage(
                            MApp.applicationContext(),
                            data.childs!![0].backgroundImage,
                            null,
                            imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_question_bg),
                            onFailedAction = {
                                containerView.findViewById<ImageView>(R.id.img_roll_question_bg).backgroundColor = ContextCompat.getColor(MApp.applicationContext(), R.color.transparent)
                            })
                }

            }


            // The tile's background image is drawn in all four frames. With no background image,
            // the frames keep whatever they showed before.
            if (!data.backgroundImage.isNullOrEmpty()) {
                containerView.findViewById<ImageView>(R.id.img_roll_frame_one).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_one))

                containerView.findViewById<ImageView>(R.id.img_roll_frame_two).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_two))

                containerView.findViewById<ImageView>(R.id.img_roll_frame_three).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_three))

                containerView.findViewById<ImageView>(R.id.img_roll_frame_four).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_four))
            }

            // Same values as at the top of the method, applied with new params.
            val frameParams = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_roll).layoutParams = frameParams

            val list: List<Any> = mutableListOf()
            // RollBindData receives this holder and the tile, and runs as the coroutine body on
            // the IO dispatcher.
            GlobalScope.launch(Dispatchers.IO, block = RollBindData(this, data))

        }
    }

    /**
     * Binds a multi-question roulette tile. It starts the form fetches, watches their status and
     * the question list, and shows one question at a time. The holder records the answer after a
     * delay and moves to the next question.
     */
    class MultiRollHolder(values: Map<String, Any>, containerView: View) : MoreViewHolder<TileAdapterModel>(values, containerView) {
        /**
         * The current question index. It survives rebinds and wraps to 0 when the list is shorter.
         */
        private var questionNumber = 0

        /**
         * The scroll listener added to the home list by the last run. It is removed before the
         * next one is added.
         */
        private var homeScrollListener: RecyclerView.OnScrollListener? = null

        /**
         * Functions that remove this holder's LiveData observers. bindData runs and clears them
         * before it adds new observers.
         */
        private val observerCleanups = mutableListOf<() -> Unit>()

        private lateinit var viewModel: HomeViewModel

        private lateinit var homeFragment: HomeFragment

        private lateinit var rouletteData: RouletteData

        /**
         * The values map must hold the view model, the fragment and the roulette data, or these
         * casts throw.
         */
        init {
            viewModel = values["viewModel"] as HomeViewModel
            homeFragment = values["homeFragment"] as HomeFragment
            rouletteData = values["rouletteData"] as RouletteData
        }

        /**
         * Returns every unselected image, topped up to four with random picks from the selected
         * ones. With 3 unselected and 2 selected, one of the 2 is picked at random and added.
         */
        private fun randomImageList(questionNum: Int, rouletteQuestionAndImages: RouletteQuestionAndImages): List<RouletteImages> {
            val newList: MutableList<RouletteImages> = arrayListOf()
            val similarImagesList: MutableList<RouletteImages> = arrayListOf()
            var listCount = 0

            // Splits the images by their selected flag, keeping the original order of the
            // unselected ones.
            rouletteQuestionAndImages.images.forEach { image ->
                if (!image.selected) {
                    newList.add(image)
                    listCount++
                } else
                    similarImagesList.add(image)
            }

            // Fill up to four images with random picks from the selected ones
            if (listCount < 4) {
                // Picks how many are missing from four. runMultiRoulette only calls this with at
                // least four images, so there are always enough selected ones to pick from.
                var index = 4 - listCount
                do {
                    // Each pick is removed from the pool, so the same image is never added twice.
                    val randomImage = getRandomImage(similarImagesList)
                    newList.add(randomImage)
                    similarImagesList.remove(randomImage)

                    index--
                } while (index > 0)
            }

            // May hold more than four items when more than four are unselected. Callers read only
            // the first four.
            return newList
        }

        /**
         * Returns the only element of a one-item list, otherwise an element at a uniform random
         * index from 0 up to the size minus one.
         */
        private fun getRandomImage(rouletteQuestionAndImages: MutableList<RouletteImages>): RouletteImages {
            return when (rouletteQuestionAndImages.count() - 1) {
                0 -> rouletteQuestionAndImages[0]
                else -> rouletteQuestionAndImages[Random.nextInt(0, rouletteQuestionAndImages.count())]
            }
        }

        /**
         * Shows question questionNum with four images and starts a timer. When the timer ends, it
         * stores the shown images and the correct answer, moves to the next question and asks for
         * the questions again.
         */
        private fun runMultiRoulette(data: TileAdapterModel,
                                     rouletteQuestionAndImages: List<RouletteQuestionAndImages>,
                                     rouletteEventData: RouletteData, questionNum: Int) {
            // A question with fewer than four images is skipped. The index moves on and the
            // questions are requested again, so the observer calls this again with the next index.
            if (rouletteQuestionAndImages[questionNum].images.size < 4) {
                questionNumber++
                viewModel.getRouletteQuestionsAndImages(tileId = data.serverId)
                return
            }
            val mInflater = LayoutInflater.from(itemView.context)
            // Each run inflates a new frame and replaces what the tile showed before.
            val mMultiRollFrame = mInflater.inflate(R.layout.row_multi_roulette_inc, containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll), false)

            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).removeAllViews()
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).addView(mMultiRollFrame)

            // Guards against recording one question twice. The timer sets it, and it is cleared
            // after saving or by the scroll listener.
            var nextEvent = false

            // The pictures take half the tile height. A 400-pixel tile gives 200.
            if (data.tileImageHeight > 0) {
                // Base on height, 1/2 height for pictures
                val height = data.tileImageHeight / 2
                val lp0 = mMultiRollFrame.findViewById<LinearLayout>(R.id.ll_multi_roll_pics_parent).layoutParams
                lp0.height = height
                mMultiRollFrame.findViewById<LinearLayout>(R.id.ll_multi_roll_pics_parent).layoutParams = lp0
            }

            val rouletteQuestionAndImage = rouletteQuestionAndImages[questionNum]
            // The four images are chosen once per run, and these same four are saved with the
            // answer.
            val newList = randomImageList(questionNum, rouletteQuestionAndImage)

            // The view work and the scroll listener are set on the UI thread.
            itemView.context.runOnUiThread {


                // Reset the event flag when the list scrolls down while the tile is hidden
                homeScrollListener?.let { homeFragment.requireView().rc_home.removeOnScrollListener(it) }
                // Added to the fragment's rc_home list, replacing the listener from the previous
                // run.
                val scrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        when {
                            // dy > 0 is a downward scroll. The flag is cleared only while the
                            // tile's isShow is false.
                            dy > 0 -> {
                                if (data.isShow.not())
                                    nextEvent = false
                            }
                        }
                    }
                }
                homeScrollListener = scrollListener
                homeFragment.requireView().rc_home.addOnScrollListener(scrollListener)

                // The answer timer runs on the IO dispatcher and is not cancelled when the holder
                // is bound again.
                GlobalScope.launch(Dispatchers.IO) {
                    // Waits the roulette's duration in seconds. A missing duration counts as 0.
                    delay((rouletteEventData.duration?.toLong() ?: 0L) * 1000)
                    // Two more seconds, then one of the branches below adds another two. A
                    // duration of 5 gives 5 + 2 + 2 = 9 seconds before the answer is saved.
                    delay(2000)
                    // Chooses the branch by whether the home list is in a layout pass at that
                    // moment.
                    if (homeFragment.requireView().rc_home.isComputingLayout) {
                        delay(2_000)
                        val firstPart = newList[0].imageId
                        val secondPart = newList[1].imageId
                        val thirdPart = newList[2].imageId
                        val forthPart = newList[3].imageId
                        // The correct answer is the first selected image in the question's full
                        // image list, which must contain a selected image.
                        val correctAnswer = rouletteQuestionAndImage.images[rouletteQuestionAndImage.images.indexOfFirst { it.selected }].imageId

                        if (!nextEvent) {
                            nextEvent = true
                            // Deletes the roulette event before saving the answer. Both calls use
                            // ids from the tile's parsed RouletteData.
                            viewModel.deleteEventByRouletteQuestionId(rouletteEventData.id)
                            viewModel.updateRouletteQuestionAnswer(
                                    rouletteQuestionId = rouletteEventData.rouletteQuestionId,
                                    firstPart = firstPart,
                                    secondPart = secondPart,
                                    thirdPart = thirdPart,
                                    forthPart = forthPart,
                                    correctAnswer = correctAnswer,
                                    someAnswerIsCorrect = 0,
                                    isQuestionShown = 1,
                                    timeInMilli = System.currentTimeMillis())

                            // Moves to the next question and asks for the list again, which runs
                            // the questions observer and starts the next question.
                            questionNumber++
                            viewModel.getRouletteQuestionsAndImages(tileId = data.serverId)
                            nextEvent = false
                        }
                    } else {
                        delay(2_000)
                        // Saves only when the item view's vertical scroll range equals its extent,
                        // meaning its content fits with nothing left to scroll. The item view is
                        // cast to RecyclerView here.
                        if (!nextEvent && (itemView as RecyclerView).computeVerticalScrollRange() == (itemView as RecyclerView).computeVerticalScrollExtent()) {
                            nextEvent = true
                            // Save answer
                            viewModel.deleteEventByRouletteQuestionId(rouletteEventData.id)
                            val firstPart = newList[0].imageId
                            val secondPart = newList[1].imageId
                            val thirdPart = newList[2].imageId
                            val forthPart = newList[3].imageId

                            val correctAnswer = rouletteQuestionAndImage.images[rouletteQuestionAndImage.images.indexOfFirst { it.selected }].imageId
                            viewModel.updateRouletteQuestionAnswer(
                                    rouletteQuestionId = rouletteEventData.rouletteQuestionId,
                                    firstPart = firstPart,
                                    secondPart = secondPart,
                                    thirdPart = thirdPart,
                                    forthPart = forthPart,
                                    correctAnswer = correctAnswer,
                                    someAnswerIsCorrect = 0,
                                    isQuestionShown = 1,
                                    timeInMilli = System.currentTimeMillis())
                            questionNumber++
                            viewModel.getRouletteQuestionsAndImages(tileId = data.serverId)
                            nextEvent = false
                        }
                    }
                }

                // Load image
                val layoutParamsThirdView = RelativeLayout.LayoutParams(120, 120)
                // The four answer images are fixed 120x120 in pixels, centered horizontally.
                layoutParamsThirdView.addRule(RelativeLayout.CENTER_HORIZONTAL)

                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).layoutParams = layoutParamsThirdView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).scaleType = ImageView.ScaleType.FIT_XY
                // imageUrl!! requires each chosen image to have a URL. A failed load sets the
                // background color to transparent.
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[0].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })

                // Load image
                val layoutParamsFourthView = RelativeLayout.LayoutParams(120, 120)
                layoutParamsFourthView.addRule(RelativeLayout.CENTER_HORIZONTAL)


                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).layoutParams = layoutParamsFourthView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).scaleType = ImageView.ScaleType.FIT_XY
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[1].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })

                // Load image
                val layoutParamsFifthView = RelativeLayout.LayoutParams(120, 120)
                layoutParamsFifthView.addRule(RelativeLayout.CENTER_HORIZONTAL)


                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).layoutParams = layoutParamsFifthView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).scaleType = ImageView.ScaleType.FIT_XY
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[2].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })

                // Load image
                val layoutParamsSixthView = RelativeLayout.LayoutParams(120, 120)
                layoutParamsSixthView.addRule(RelativeLayout.CENTER_HORIZONTAL)


                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).layoutParams = layoutParamsSixthView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).scaleType = ImageView.ScaleType.FIT_XY
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[3].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })
            }//end run - ui thread

        }

        /**
         * Starts the data fetches, sizes and clears the tile, and then observes the form status
         * and the question list for this tile's serverId.
         */
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            // Uses the injected rouletteData, not the one parsed from this tile's eventData below.
            getRouletteData(data, rouletteData)
            // The tile takes its exact size and is centered in its parent.
            val params = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            params.gravity = Gravity.CENTER
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).layoutParams = params

            // A new content view for this bind. It is replaced again when runMultiRoulette
            // inflates a question frame.
            val rowMultiRouletteInc =
                LayoutInflater.from(itemView.context).inflate(
                    R.layout.row_multi_roulette_inc, containerView.findViewById<FrameLayout>(
                        R.id.ll_tile_multi_roll
                    ), false
                )
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).removeAllViews()
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll)
                .addView(rowMultiRouletteInc)

            // The tile's own roulette settings. runMultiRoulette and the retry button use these.
            val parsedRouletteData =
                Gson().fromJson(
                    data.eventData,
                    RouletteData::class.java
                )
            // Show the loading or failure state while the form data of this tile is being fetched
            observerCleanups.forEach { it() }
            // Observers are owned by the fragment, not by this bind, so the earlier ones must be
            // removed or they would keep updating views that are gone.
            observerCleanups.clear()
            // The status map must already hold an entry for this tile, or the !! throws.
            val formStatusData = viewModel.loadFormDataStatus[data.serverId]!!
            // The map is keyed by tile id, and each tile has a set of form requests with a
            // Resource state for each.
            val formStatusObserver = androidx.lifecycle.Observer { map: Map<Int, Map<Int, Resource<RouletteQuestionAndImages>>> ->
                    var isLoading = false
                    var isError = false
                    // Nothing happens until this tile has at least one request state.
                    if (map[data.serverId] != null && map[data.serverId]!!.isNotEmpty()) {
                        // Any Error marks an error, and any Loading marks loading. Loading takes
                        // precedence below.
                        for (series in map[data.serverId]!!) {
                            if (series.value is Resource.Error<*>) {
                                isError = true
                            } else if (series.value is Resource.Loading<*>) {
                                isLoading = true
                            }
                        }
                        // All requests done without error: if the questions are still empty, ask
                        // for them.
                        if (!isLoading) {
                            if (!isError) {
                                if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                                    if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                        viewModel.getRouletteQuestionsAndImages(
                                            data.serverId
                                        )

                                    }
                                }
                            } else {
                                // Some request failed: the failure view with its retry button is
                                // shown, but only when no questions are loaded yet.
                                if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                                    if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                        rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.rl_multi_roll_failure_cnt).visibility =
                                            View.VISIBLE
                                        rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                                            View.GONE
                                    }
                                }

                            }
                        } else {
                            // Still loading: a centered loading view is shown while there are no
                            // questions.
                            if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                                if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).gravity =
                                        Gravity.CENTER
                                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                }
            formStatusData.observe(homeFragment, formStatusObserver)
            // Records how to remove this observer before the next bind.
            observerCleanups.add { formStatusData.removeObserver(formStatusObserver) }
            // The question LiveData for this tile must exist, or the !! throws.
            val questionsData = viewModel.rouletteQuestionsAndImages[data.serverId]!!
            // An empty list shows the no-data view. A non-empty list hides all status views and
            // runs the current question.
            val questionsObserver = androidx.lifecycle.Observer { list: List<RouletteQuestionAndImages>? ->
                if (list.isNullOrEmpty()) {
                    val loadingView =
                        rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist)
                    loadingView.gravity = Gravity.CENTER
                    loadingView.visibility = View.VISIBLE
                } else {
                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                        View.GONE
                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.rl_multi_roll_failure_cnt).visibility =
                        View.GONE
                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist).visibility =
                        View.GONE
                    // Start over when the saved question index is out of range
                    if (questionNumber >= list.size) {
                        // Wraps an index past the end. With 3 questions, index 3 becomes 0.
                        questionNumber = 0
                    }
                    runMultiRoulette(
                        data,
                        list, parsedRouletteData, questionNumber
                    )
                }
            }
            questionsData.observe(homeFragment, questionsObserver)
            observerCleanups.add { questionsData.removeObserver(questionsObserver) }

            // Retry starts the fetches again with the settings parsed from this tile's eventData.
            rowMultiRouletteInc.findViewById<ImageView>(R.id.btn_multi_roll_retry)
                .setOnClickListener {
                    getRouletteData(data, parsedRouletteData)
                }
        }

        /**
         * Starts the two form requests for sourceType 1 only. For any other source the tile gets
         * no data from here.
         */
        private fun getRouletteData(data: TileAdapterModel, rouletteData: RouletteData) {
            if (rouletteData.sourceType == 1) {
                // Marks the status of both the question form and the image form for this tile
                // before the requests are sent. connection!! requires the connection settings.
                viewModel.setFormDataStatus(data.serverId, rouletteData.connection!!.questionApiFormId)
                viewModel.setFormDataStatus(data.serverId, rouletteData.connection!!.imagesApiFormId)

                // appId.toInt() requires a numeric app id. The element names are passed as
                // strings.
                viewModel.getRouletteQuestionsFormInfo(
                    rouletteData.connection!!.questionApiFormId,
                    AppSchema.instance.appId.toInt(),
                    data.serverId,
                    rouletteData.connection!!.questionFormElement.toString()
                )

                // The image request gets the same app and tile ids plus the element that links an
                // image to its question.
                viewModel.getRouletteQuestionImagesFormInfo(
                    rouletteData.connection!!.imagesApiFormId,
                    AppSchema.instance.appId.toInt(),
                    data.serverId,
                    rouletteData.connection!!.imageQuestionIdFormElement.toString(),
                    rouletteData.connection!!.imageFormElement.toString()
                )
            }
        }
    }

    /**
     * Binds a tile of a horizontal row. The tile's cover is the background, and an inner reversed
     * horizontal list holds its children when it has any.
     */
    class ScrollHorizontalHolder(values: Map<String, Any>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {
        private lateinit var mainViewModel: MainViewModel
        private lateinit var viewModel: HomeViewModel
        private lateinit var homeFragment: HomeFragment

        /**
         * The values map must hold all three collaborators for these casts.
         */
        init {
            mainViewModel = values["mainViewModel"] as MainViewModel
            viewModel = values["viewModel"] as HomeViewModel
            homeFragment = values["homeFragment"] as HomeFragment

        }

        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {
            // The root layout's own params are resized to the tile.
            with(containerView.findViewById<ConstraintLayout>(R.id.ll_tile_simple)) {
                val params = layoutParams as ViewGroup.LayoutParams
                params.width = scrollData.tileImageWidth
                params.height = scrollData.tileImageHeight
                layoutParams = params
            }
            val imgTileSimple = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple)
            // This is img_tile_simple's own params object. It is resized and then also set on
            // img_bg_tile_simple, so both views share one params instance.
            val params = imgTileSimple.layoutParams as ViewGroup.LayoutParams
            params.width = scrollData.tileImageWidth
            params.height = scrollData.tileImageHeight
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).layoutParams =
                params
            // The cover loads into the background image with the shimmer holder, stretched to
            // fill.
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                loadImage(
                    MApp.applicationContext(),
                    scrollData.coverUrl,
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder),
                    containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple)
                )
            }

/******************************************************Inner Scroll Horizontal Recycler******************************************************/
            if (!scrollData.childs.isNullOrEmpty()) {
                // With no children this whole block is skipped, and rc_simple_row keeps the state
                // left by the holder's previous tile.
                val childList = scrollData.childs!!.toList()
                // Refuses vertical scrolling, so the inner row scrolls only sideways.
                val manager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                // Reversed, so the first child sits at the far end, like the outer horizontal
                // rows.
                manager.orientation = LinearLayoutManager.HORIZONTAL
                manager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_simple_row).apply {
                    visibility = View.VISIBLE
                    layoutManager = manager
                    // A new adapter on each bind. It is emptied twice over and then given a copy
                    // of the children.
                    InnerScrollHorizontalAdapter().initAdapter(
                        containerView.findViewById(R.id.rc_simple_row),
                        mainViewModel, viewModel, homeFragment
                    ).apply {
                        list.clear()
                        removeAllData()
                        loadData(childList)
                    }
                }
            }
        }

    }

    // Binds one tile of a horizontal row: sizes its layout and image, loads the cover
    // and forwards image clicks to the main view model.
    class InnerScrollHorizontalHolder(values: Map<String, Any>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {
        private val mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel

        /**
         * Resizes the root and image to the tile on every bind, because the holder is reused for
         * tiles of other sizes.
         */
        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {
            // The root's existing params are changed in place and then assigned back.
            containerView.findViewById<ConstraintLayout>(R.id.ll_tile_simple).also {
                it.layoutParams = (it.layoutParams as ViewGroup.LayoutParams).apply {
                    width = scrollData.tileImageWidth
                    height = scrollData.tileImageHeight
                }
            }

            // The image takes the same size, stretched with FIT_XY, and loads the cover with the
            // shimmer holder.
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).also {
                it.layoutParams = (it.layoutParams as ViewGroup.LayoutParams).apply {
                    width = scrollData.tileImageWidth
                    height = scrollData.tileImageHeight
                }
                it.scaleType = ImageView.ScaleType.FIT_XY
                it.loadImage(
                    MApp.applicationContext() as Context,
                    scrollData.coverUrl,
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder),
                    it
                )
                // Uses the extension form of eventClick on the tile, so a tap opens the tile bound
                // at that moment.
                it.setOnClickListener {
                    scrollData.eventClick(mainViewModel)
                }
            }
        }
    }
}
