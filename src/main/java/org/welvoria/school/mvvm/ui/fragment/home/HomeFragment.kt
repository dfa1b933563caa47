/*
 * Shows one page of tiles in three lists (a main list, a middle list and a fixed footer list),
 * with pull-to-refresh, a page background, and a way to swap page images for a transparent pixel
 * while the page is not active. onViewCreated builds the view model and the three adapters.
 * onStart runs callBack on the first load and registers for EventBus. callBack builds a
 * PageAdapterModel off the main thread with initConvertTiles, then hands it to initFrg on the main
 * thread, which sorts the rows into the lists. The companion settings must be set through
 * newInstance before callBack runs, because callBack reads it with a non-null assertion.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.willy.ratingbar.ScaleRatingBar

import kotlinx.android.synthetic.main.frg_home.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.checkContextIsValid
import org.welvoria.school.controller.extention.checkImgUrl
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.getFileType
import org.welvoria.school.controller.extention.initConvertTiles
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.loadJsonFileFromUrl
import org.welvoria.school.controller.extention.setHeaderTitle
import org.welvoria.school.controller.utils.getFileNameFormUrl
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.mvvm.data.models.constants.HIDE_BOOK_ICON
import org.welvoria.school.mvvm.data.models.constants.SHOW_BOOK_ICON
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.eventdata.DatePickerEventData
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.models.local.rate.RateEventData
import org.welvoria.school.mvvm.data.repository.home.HomeRepository
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {
    lateinit var homeViewModel: HomeViewModel
    lateinit var mainAdapter: HomeMainAdapter
    lateinit var fixFooterAdapter: HomeMainAdapter
    lateinit var middleAdapter: HomeMainAdapter
    /**
     * Copied from mainViewModel when the view is created; comparing it later with
     * mainViewModel.pageId tells whether this page is still the one being shown.
     */
    var pageId: Int = 0
    /**
     * The handler uses the main looper, so loadPixels runs on the UI thread. Because the runnable
     * is a single instance, removeCallbacks can cancel a pending run before a new one is posted.
     */
    private var mHandle = Handler(Looper.getMainLooper())
    private val loadPixelRunnable = Runnable { loadPixels() }
    companion object{
        /**
         * Kept in the companion, so every instance shares it and each newInstance call overwrites
         * it; the Bundle passed as arguments carries nothing.
         */
        var settings: Settings? = null
        fun newInstance(settings: Settings): HomeFragment {
            val args = Bundle()
            this.settings = settings
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.frg_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be hosted by MainActivity, or this cast throws.
        mainViewModel = (activity as MainActivity).mainViewModel

        val repository =
            HomeRepository(
                MApp.database!!
            )

        homeViewModel = BaseViewModelFactory(
            (MApp.applicationContext() as Application),
            repository,mainViewModel
        ).create(HomeViewModel::class.java)
        homeViewModel.getBaseSettings()
        homeViewModel.getBaseProfile()

        setUpMainRecycler()

        // An empty string is stored when navigation reports no name. setPixelOrRetrieveImages
        // compares this value with activeFragmentName.
        homeViewModel.fragmentName = mFragmentNavigation.getCurrentFragmentName() ?: ""

        pageId = mainViewModel.pageId.toInt()
        homeViewModel.pageId = pageId

        // The transition resumes only after both the parent and this view reach pre-draw, so the
        // enter animation runs on a laid-out page.
        postponeEnterTransition()

        requireView().refresh_home_page.setColorSchemeResources(R.color.colorAccent)
        // A refresh starts only when no home load is running; otherwise the spinner is kept on.
        // Each refreshable template has its page index reset to 1 and is marked for refresh before
        // getZipData is posted.
        requireView().refresh_home_page.setOnRefreshListener {
            if (!AppSchema.instance.loadingHomeData){
                loadAppData()
                for (i in homeViewModel.templatePageRefresh){
                    homeViewModel.templatePageIndex[i]?.postValue(1)
                    homeViewModel.templatePageMustBeRefresh[i] = true
                }
                EventBus.getDefault().post(LoadAppEvent("getZipData"))
            }else requireView().refresh_home_page.isRefreshing = true
        }

        (view.parent as? View)?.doOnPreDraw {
            requireView().doOnPreDraw {
                startPostponedEnterTransition()
            }
        }

        // Both observers run the same active-page check, so images are swapped or restored
        // whenever the active fragment changes or back is pressed.
        mainViewModel.activeFragmentName.observe(viewLifecycleOwner, Observer {
            setPixelOrRetrieveImages()
        })
        mainViewModel.onBackPressToggle.observe(viewLifecycleOwner, Observer {
            setPixelOrRetrieveImages()
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }
    /**
     * Only a ScaleRatingBar is handled, and data must then be a RateEventData or the cast throws.
     * Every call adds another observer, which copies each non-null rate into the bar.
     */
    fun setObserveView(data: Any, view: View){
        when(view){
            is ScaleRatingBar ->{
                val data1= data as RateEventData
                homeViewModel.getRateInfo(data1.tileId).observe(viewLifecycleOwner,
                    object : Observer<Rate> {
                        override fun onChanged(event: Rate?) {
                            if (event==null)return
                            view.rating= event.rateValue
                        }
                    })
            }
        }
    }

    /**
     * All three adapters share the same view models and lifecycle owner. They are attached to
     * their RecyclerViews here, but they get their rows only later, when initFrg submits them.
     */
    private fun setUpMainRecycler() {
        mainAdapter = HomeMainAdapter(
            mainViewModel,
            homeViewModel,
            viewLifecycleOwner,
            childFragmentManager
        ) { }
        fixFooterAdapter = HomeMainAdapter(
            mainViewModel,
            homeViewModel,
            viewLifecycleOwner,
            childFragmentManager
        )
        middleAdapter = HomeMainAdapter(
            mainViewModel,
            homeViewModel,
            viewLifecycleOwner,
            childFragmentManager
        )

        requireView().rc_home.adapter = mainAdapter
        requireView().rc_middle_home.adapter = middleAdapter
        requireView().rc_fix_footer.adapter = fixFooterAdapter

    }

    /**
     * firstLoad is set before callBack so later onStart calls do not build the page again. pageId
     * 0 is treated as the root page and shows the app name as its header.
     */
    private fun initAndCallBack() {
        homeViewModel.firstLoad = true
        callBack()
        if (pageId == 0) {
            setHeaderTitle(getString(R.string.app_name))
            AppSchema.instance.headerTitle = getString(R.string.app_name)
        }
    }


    private fun callBack() {
        // Nothing is built while tile files are still being written to the database.
        if (AppSchema.instance.insertTileFilesToDB) return
        requireView().refresh_home_page?.isRefreshing = AppSchema.instance.loadingHomeData

        Log.d("HomeLogs", "شروع کال بک")

        // The root page always hides the bookmark icon. On other pages the bookmark and settings
        // are read on IO. When showBookIcon is on, "fill" is posted for a bookmark with a non-zero
        // server_Id and an empty string otherwise. When showBookIcon is off, nothing is posted.
        if (pageId == 0) {
            EventBus.getDefault().post(Event(HIDE_BOOK_ICON, ""))
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                var isBookMarked: BookmarkTiles? = null
                var showBookIcon = false
                withContext(Dispatchers.IO) {
                    val fullTilesDao = MApp.database!!.fullTilesDao
                    val appDao = MApp.database!!.appDao
                    isBookMarked = fullTilesDao.getBookmarkByID(pageId)
                    showBookIcon = appDao.getSettings()?.showBookIcon == true
                }
                if (showBookIcon)
                    if (isBookMarked != null && isBookMarked!!.server_Id != 0)
                        EventBus.getDefault().post(Event(SHOW_BOOK_ICON, "fill"))
                    else
                        EventBus.getDefault().post(Event(SHOW_BOOK_ICON, ""))


            }
        }

        // This try only guards the launch call; exceptions thrown inside the coroutine are not
        // caught here.
        try {
            var initData: PageAdapterModel? = null

            GlobalScope.launch(Dispatchers.IO) {
                val logs = ArrayList<String>()
                // build the page model from the stored tiles of this page
                initData = withContext(Dispatchers.IO) {
                    initConvertTiles(settings!!, pageId, logs)
                }

                // When no page model comes back, nothing is laid out and the previous lists stay
                // as they are.
                if (initData == null) return@launch
                withContext(Dispatchers.Main) {
                    // The view may have been destroyed while the tiles were converted on IO, so
                    // the layout is skipped when it is gone.
                    if (view != null) initFrg(initData!!)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sorts each row by its tiles' events. A row with a MiddleImage or MiddleSlider tile goes to
     * the middle list, a row with a FixFooter tile goes to the footer list, and every other row
     * goes to the main list.
     */
    private fun initFrg(pageData: PageAdapterModel) {
        Log.d("HomeLogs", "شروع چیدمان صفحه")

        val topTiles = ArrayList<RowAdapterModel>()
        val allTiles = ArrayList<RowAdapterModel>()
        val footerTiles = ArrayList<RowAdapterModel>()
        val listFakeFooterTiles = ArrayList<RowAdapterModel>()

        for (row in pageData.rows) {
            var isMiddleRow = false
            var isFooterRow = false

            for (tile in row.items) {
                // For a DatePicker tile, today's date is stored as JSON of the form {"datepicker":
                // date} under the key named in the tile's eventData. If the eventData cannot be
                // parsed, the tile is skipped.
                if (tile.event == "DatePicker") {
                    try {
                        val dateJson = JsonObject()
                        dateJson.addProperty("datepicker", persianCurrentDate())
                        val datePickerEventData =
                            Gson().fromJson(tile.eventData, DatePickerEventData::class.java)
                        AppSchema.instance.templateReferenceData[datePickerEventData.key] =
                            Gson().toJson(dateJson)
                    } catch (e: Exception) {
                    }
                }

                if (tile.event == "MiddleImage" || tile.event == "MiddleSlider")
                    isMiddleRow = true

                if (tile.event == "FixFooter")
                    isFooterRow = true
            }

            when {
                isMiddleRow -> { topTiles.add(row) }
                isFooterRow ->{
                    footerTiles.add(row)
                    // placeholder row that keeps room for the fixed footer
                    val tileAdapterModel = TileAdapterModel()
                    tileAdapterModel.event = "FooterRow"
                    tileAdapterModel.percentWidth = 100
                    // items[0] exists because this row contains at least the FixFooter tile; the
                    // placeholder takes that first tile's image size.
                    tileAdapterModel.tileImageWidth = row.items[0].tileImageWidth
                    tileAdapterModel.tileImageHeight = row.items[0].tileImageHeight
                    val rowAdapterModel = RowAdapterModel()
                    rowAdapterModel.items.add(tileAdapterModel)
                    listFakeFooterTiles.add(rowAdapterModel)
                }
                else -> allTiles.add(row)
            }
        }

        // Placeholders are appended after every regular row, so they end the main list in the same
        // order as the footer rows.
        if (listFakeFooterTiles.size>0) {
            allTiles.addAll(listFakeFooterTiles)
        }

        try {
            // The colour is applied only if it contains '#'. A null or malformed colour and a
            // null background image are skipped.
            if (pageData.backgroundColor?.contains('#') == true)
                runCatching { Color.parseColor(pageData.backgroundColor) }.getOrNull()
                    ?.let { requireView().rl_page!!.setBackgroundColor(it) }

            // Backgrounds of three characters or fewer are ignored. A JSON file is played as a
            // Lottie animation. Any other image is loaded with Glide and registered under the key
            // "page<pageId>_<url>", so the pixel swap can find it and restore it.
            if ((pageData.backgroundImage?.length ?: 0) > 3) {
                if (getFileType(pageData.backgroundImage!!) == FileTypeEnum.JSON) {
                    loadJsonFileFromUrl(
                        pageData.backgroundImage!!,
                        null,
                        requireView().lottie_bg_page,
                        null
                    )
                } else {
                    Glide.with(this).load(checkImgUrl(pageData.backgroundImage!!))
                        .into(requireView().img_bg_page)

                    val tile = TileAdapterModel()
                    tile.imageView = requireView().img_bg_page
                    tile.coverUrl = checkImgUrl(pageData.backgroundImage!!)
                    homeViewModel.saveViewObject(
                        "page" + homeViewModel.pageId + "_" + checkImgUrl(
                            pageData.backgroundImage!!
                        ), tile)

                }
            }

        } catch (e: Exception) {
            // On failure the whole page is rebuilt through callBack and the rest of this layout
            // pass is skipped.
            Log.e("Init Frag Error", "Init Frag Error")
            e.printStackTrace()
            callBack()
            return
        }

        try {
            // The spinner is stopped only after the global home load has finished.
            if (!AppSchema.instance.loadingHomeData)
                if (requireView().refresh_home_page.isRefreshing)
                    requireView().refresh_home_page.isRefreshing = false

            // Stored globally so code outside this fragment can reach the refresh layout.
            AppSchema.instance.homeSwipeRefresher = requireView().refresh_home_page

            // The item cache size equals the row count, so each row view is kept once it has been
            // created rather than rebound on scroll.
            requireView().rc_home.layoutManager = object : LinearLayoutManager(requireContext()) {
                override fun isAutoMeasureEnabled(): Boolean {
                    return true
                }
            }
            requireView().rc_home.setItemViewCacheSize(allTiles.size)
            mainAdapter.differ.submitList(allTiles)

            if (topTiles.isNotEmpty()) {
                requireView().rc_middle_home.layoutManager =
                    object : LinearLayoutManager(requireContext()) {
                        override fun isAutoMeasureEnabled(): Boolean {
                            return true
                        }
                    }
                requireView().rc_middle_home.setItemViewCacheSize(topTiles.size)
                middleAdapter.differ.submitList(topTiles)
                requireView().rc_middle_home.adapter = middleAdapter
            }

            if (footerTiles.isNotEmpty()) {
                requireView().rc_fix_footer.layoutManager =
                    object : LinearLayoutManager(requireContext()) {
                        override fun isAutoMeasureEnabled(): Boolean {
                            return true
                        }
                    }
                requireView().rc_fix_footer.setItemViewCacheSize(footerTiles.size)
                fixFooterAdapter.differ.submitList(footerTiles)
                requireView().rc_fix_footer.adapter = fixFooterAdapter
            }
        } catch (e: java.lang.Exception) {
        }


    }

    override fun onStart() {
        super.onStart()
        // Only the first start builds the page. Registration happens on every start and is paired
        // with the unregister in onStop.
        if (!homeViewModel.firstLoad) {
            initAndCallBack()
        }
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCommands(loadAppEvent: LoadAppEvent) {
        val contents = loadAppEvent.contents
        when (loadAppEvent.message) {
            "reloadPage" -> consume {
                callBack()
            }
            "disableSwipeRefresher"->{
                try {
                    requireView().refresh_home_page.isRefreshing = false
                }catch (_:Exception){}
            }
            "LOAD_PAGE_BROADCAST" -> {
                if (contents != null) {
                    contents.toIntOrNull()?.toInt()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionEvent(actionEvent: ActionEvent) {
        when (actionEvent.message) {
            "ACTION_EVENT_EX_SET_LIKE" -> {
                // contents must be non-null or the assertion throws. A JSON null yields null and
                // ends the handler.
                val dataRecent =
                    Gson().fromJson(
                        actionEvent.contents!!,
                        ExFileInfo::class.java
                    ) ?: return

                val fileName = getFileNameFormUrl(dataRecent.fileLink)
                // Every cached API response whose key contains both "GetExFileLike" and the file
                // name is requested again, so the like count for that file is refreshed.
                for (i in homeViewModel.stringApiResponse) {
                    if (i.key.contains("GetExFileLike") && i.key.contains(fileName)) {
                        homeViewModel.callTextLinkApi(i.key)
                    }
                }
            }
            "REQUEST_EVENT_COMPLETE" ->{}
        }
    }


    /**
     * Pixel mode starts only when both the page id and the fragment name differ from the active
     * ones; if only one differs, the restore branch runs instead. For example, with pageId 5, the
     * active page 7 and a different fragment name, loadPixels is scheduled for 1000 ms later,
     * once. When page 5 becomes active again, the pending run is cancelled and each registered
     * image reloads its coverUrl.
     */
    private fun setPixelOrRetrieveImages(){
        if (pageId!=mainViewModel.pageId.toInt()
            &&
            homeViewModel.fragmentName!= mainViewModel.activeFragmentName.value) {
            if (!homeViewModel.pixelMode){
                homeViewModel.pixelMode = true
                mHandle.removeCallbacks(loadPixelRunnable)
                mHandle.postDelayed(loadPixelRunnable, 1000)
            }
        }
        else if(homeViewModel.pixelMode){
            mHandle.removeCallbacks(loadPixelRunnable)
            homeViewModel.pixelMode = false
            val tile = homeViewModel.getViewObjectsByPageId<TileAdapterModel>(pageId.toString())
            if (tile!=null){
                for (i in tile){
                    val iv = i.imageView
                    if (iv!=null){
                        iv.loadImage(requireContext(),i.coverUrl,null,iv)
                    }
                }
            }
        }
    }
    /**
     * The page id is checked again because the page may have become active during the one-second
     * delay. Each registered image is replaced with the transparent pixel drawable, and a failure
     * on one image does not stop the others.
     */
    private fun loadPixels(){
        if (pageId!=mainViewModel.pageId.toInt()){
            homeViewModel.getViewObjectsByPageId<TileAdapterModel>(pageId.toString())?.let {
                for (i in it){
                    val iv = i.imageView
                    if (iv!=null)
                        try {
                            if (checkContextIsValid(requireContext())) {
                                Glide.with(iv)
                                    .load(R.drawable.bg_trans_pixel)
                                    .into(iv)
                            }
                        } catch (e: Exception) {}
                }
            }
        }
    }
}
