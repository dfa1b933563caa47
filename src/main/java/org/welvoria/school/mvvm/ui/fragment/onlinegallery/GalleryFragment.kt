/*
 * Shows a swipeable gallery of tiles that arrive as JSON in the fragment arguments, with a
 * thumbnail strip above a pager whose pages show a cover image, a title and like and comment
 * counts. onViewCreated builds the view model, attaches the thumbnail adapter, then reads stored
 * tile details on the IO dispatcher and passes them to initData, which builds the
 * SlidingImageAdapter. The pager and the view model live in the companion object, so every
 * instance shares them. Pages and thumbnail clicks reach them through those static fields. Each
 * page asks for tile info over SignalR, observes the view model's LiveData for like state, and
 * registers a cleanup that destroyItem runs.
 */
package org.welvoria.school.mvvm.ui.fragment.onlinegallery

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getTilesId
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.databinding.FrgGalleryBinding
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileDetails
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.repository.onlinegallery.OnlineGalleryRepository
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.action.MoreClickListener
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.comment.CommentFragment
import org.welvoria.school.mvvm.util.Reformating

class GalleryFragment : BaseFragment() {

    /**
     * Only emptied by initData; nothing in this class adds items to it.
     */
    private var adapter: MoreAdapter = MoreAdapter()

    companion object {

        // Each onViewCreated assigns this, so the most recently created gallery wins for all
        // instances. Reading it before any onViewCreated throws
        // UninitializedPropertyAccessException.
        lateinit var galleryViewModel: OnlineGalleryViewModel

        // Assigned in initData and read with !! by thumbnail clicks and page creation, so initData
        // must have run before either happens.
        @SuppressLint("StaticFieldLeak")
        private var viewPager: ViewPager? = null

        // The list is stored under the "gallery" key as JSON, and galleryArrayList decodes it from
        // there.
        fun newInstance(gallery: List<FullTiles>) = GalleryFragment().apply {
            arguments = Bundle().apply {
                putString("gallery", Gson().toJson(gallery))
            }
        }
    }

    // The pictures newInstance put in this fragment's own arguments, so each gallery shows its own.
    private val galleryArrayList: List<FullTiles>? by lazy {
        // Parsed once, on first access, as an array and then copied into a list. The first access
        // comes from getTilesDetails on the IO dispatcher.
        Gson().fromJson(requireArguments().getString("gallery"), Array<FullTiles>::class.java).toList()
    }


    lateinit var mBinding: FrgGalleryBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here; the fragment machinery attaches the returned root.
        mBinding = FrgGalleryBinding.inflate(inflater, container, false)

        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // MApp.database must already be set, or !! throws. A new view model is created through the
        // factory's create and stored in the shared static field, replacing any earlier one.
        val repository = OnlineGalleryRepository(MApp.database!!)
        galleryViewModel = BaseViewModelFactory(MApp.applicationContext() as Application, repository)
            .create(OnlineGalleryViewModel::class.java)

        // The recycler gets its adapter before loading starts, so the thumbnails have somewhere to
        // go when initData submits the list.
        setUpRecycler()
        loadApp()
    }

    private fun setUpRecycler() {
        // If the layout lacks this id, the safe call leaves the recycler without an adapter.
        requireView().findViewById<RecyclerView>(R.id.rc_gallery_images)?.adapter = galleryAdapter
    }

    /**
     * Built when the fragment is constructed. The lambda receives the clicked thumbnail's position
     * and moves the shared pager to the same index.
     */
    private val galleryAdapter = GalleryAdapter {
        viewPager!!.currentItem = it
    }

    private fun loadApp() {
        // Captured on the main thread before the coroutine starts, because reading
        // viewLifecycleOwner after the view is gone throws.
        val owner = viewLifecycleOwner
        GlobalScope.launch(Dispatchers.Main) {
            // The stored details are read off the main thread (Room refuses it); initData runs on
            // the main dispatcher and needs the view still attached, because requireView throws
            // after it is destroyed.
            val app = withContext(Dispatchers.IO) { getTilesDetails() }
            // After onDestroyView the view lifecycle is DESTROYED, which is below CREATED, so a
            // result that arrives late is dropped.
            if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) initData(app)
        }
    }


    private fun initData(app: List<TileDetails>) {
        adapter.removeAllData()
        viewPager = requireView().findViewById(R.id.pager)
        // The thumbnails show the same list the pager pages through, so thumbnail index and page
        // index match.
        galleryAdapter.differ.submitList(galleryArrayList)

        viewPager!!.adapter =
            SlidingImageAdapter(
                requireActivity(),
                galleryArrayList!!,
                app,
                mFragmentNavigation,
                viewPager!!,
                requireView().findViewById(R.id.rc_gallery_images),
                viewLifecycleOwner,
                this
            )
        // Up to four pages are kept alive on each side of the current one, so as many as nine
        // pages can be instantiated at once. Each instantiation sends one tile-info request and
        // adds one page listener.
        viewPager!!.offscreenPageLimit = 4
    }

    private val galleryClickListener = object : MoreClickListener() {
        override fun onItemClick(view: View, position: Int) {
            when (view.id) {
                R.id.imv_gallry_icon -> {
                    viewPager!!.currentItem = position
                }
            }
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            return true
        }
    }

    /**
     * Returns one entry per id, in the order getTilesId gives them. Each entry is the last stored
     * detail with a matching serverId, or a blank TileDetails when there is none. Example: ids [7,
     * 9] and stored serverIds [7, 3, 7] give the second 7 record, then a blank one, so the size is
     * 2. The database read blocks, which is why loadApp calls this on IO.
     */
    fun getTilesDetails(): MutableList<TileDetails> {
        val myDao = MApp.database!!.tileDetailsDao
        val allDetails = myDao.findAll()
        val result = mutableListOf<TileDetails>()
        val tileIds = galleryArrayList!!.getTilesId()
        tileIds.forEach {
            var detail = allDetails.findLast { detail -> detail.serverId == it }
            if (detail != null)
                result.add(detail)
            else result.add(TileDetails())
        }
        return result
    }


    /**
     * Being inner lets pages use mainViewModel, eventClick and shareClickListener from the
     * fragment. Pages are built on demand by the pager.
     */
    inner class SlidingImageAdapter(
        private val context: Context,
        private val imageModelArrayList: List<FullTiles>,
        private val app: List<TileDetails>,
        private val frgNavigation: BaseFragment.FragmentNavigation,
        val viewPager: ViewPager,
        val recyclerImageView: RecyclerView,
        private val lifecycleOwner: LifecycleOwner,
        private val mFragment: GalleryFragment
    ) : PagerAdapter() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Keyed by each page's root view. instantiateItem adds an entry, and destroyItem removes
         * it and runs it once. Without this, destroyed pages would keep their LiveData observer
         * and their listener on the shared pager.
         */
        private val pageCleanups = HashMap<View, () -> Unit>()

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // remove returns null for a view with no entry, and the safe call then skips the
            // invoke.
            pageCleanups.remove(`object` as View)?.invoke()
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            // The count is fixed by the list given at construction.
            return imageModelArrayList.size
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {

            // Sent every time a page is built, including when a page is rebuilt after scrolling
            // back inside the offscreen limit.
            SignalRWebSocket.instance(MApp.applicationContext()).invokeMethod(
                SignalMethods.GET_TILE_INFO.value,
                imageModelArrayList[position].serverId
            )

            // Inflated unattached; it is added to the container at the end of this method.
            val imageLayout: View = inflater.inflate(R.layout.row_gallery_detail, view, false)
            val imvBgr: ImageView = imageLayout.findViewById(R.id.imv_gallery_detail_bgr)
            val pvLoading = imageLayout.findViewById<ProgressBar>(R.id.pv_loading_gallery_detail)
            // The progress bar stays hidden; the Lottie view below shows loading instead.
            pvLoading.visibility = View.GONE
            val imvSocialShare =
                imageLayout.findViewById<ImageView>(ir.adminclasplus.dnaco.R.id.imv_social_share)
            val tvSocialComment =
                imageLayout.findViewById<TextView>(ir.adminclasplus.dnaco.R.id.tv_social_comment_count)
            val imvSocialLike = imageLayout.findViewById<ImageView>(R.id.imv_gallery_social_like)
            val imvSocialUnLike =
                imageLayout.findViewById<ImageView>(R.id.imv_gallery_social_unlike)
            val tvSocialLike = imageLayout.findViewById<TextView>(R.id.tv_social_like_count)
            val imvSocialComment = imageLayout.findViewById<ImageView>(R.id.imv_social_comment)
            val shimmerHolderLayout =
                imageLayout.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder_galley)
            val shimmerContentLayout =
                imageLayout.findViewById<LinearLayout>(R.id.shimmer_content_galley)
            val galleryTitle = imageLayout.findViewById<TextView>(R.id.img_gallery_title)
            val socialIconsContainer =
                imageLayout.findViewById<LinearLayout>(R.id.ll_social_icons_cnt)
            val pvShareLoading =
                imageLayout.findViewById<ProgressBar>(R.id.pv_share_loading)

            galleryTitle.text = imageModelArrayList[position].title

            val imgLoading =
                imageLayout.findViewById<LottieAnimationView>(R.id.img_loading_lottie)

            imgLoading.visibility = View.VISIBLE

            // The Lottie view shows until the last lambda argument hides it. When that lambda runs
            // is decided by loadImage.
            imvBgr.loadImage(
                context,
                imageModelArrayList[position].coverUrl,
                null,
                imvBgr,
                { imgLoading.visibility = View.GONE }
            )

            // Copies the tile's event, event data, id and title into a TileAdapterModel, so the
            // click is handled by the same eventClick path the tile adapters use.
            imvBgr.setOnClickListener {
                val model = TileAdapterModel()
                model.event = imageModelArrayList[position].event
                model.eventData = imageModelArrayList[position].eventData
                model.serverId = imageModelArrayList[position].serverId
                model.title = imageModelArrayList[position].title
                eventClick(
                    model, mainViewModel
                )
            }

            imvSocialShare.setOnClickListener {
                shareClickListener(
                    this@GalleryFragment,pvShareLoading,
                    imvSocialShare,imvBgr, position
                )
            }
            // Sets the page id on the shared main view model and pushes a blank FullTiles onto
            // pageHistory before opening comments. pageHistory must be non-null, or !! throws.
            imvSocialComment.setOnClickListener {
                mainViewModel.pageId = imageModelArrayList[position].serverId.toString()
                MApp.dataParser.pageHistory!!.add(FullTiles())
                frgNavigation.pushFragmentSaveCurrent(
                    CommentFragment.newInstance(
                        imageModelArrayList[position].serverId.toString()
                    )
                )
            }
            // Observed with the fragment's view lifecycle, so updates stop at onDestroyView even
            // for pages that are never destroyed. The cleanup removes the observer earlier, when
            // the page itself goes.
            val tileInfo = galleryViewModel.getTileInfo(imageModelArrayList[position].serverId)
            tileInfo.observe(lifecycleOwner, Observer {
                    it?.let { fullTiles ->
                        if (fullTiles.liked) {
                            imvSocialLike.visibility = View.VISIBLE
                            imvSocialUnLike.visibility = View.GONE
                        } else {
                            imvSocialLike.visibility = View.GONE
                            imvSocialUnLike.visibility = View.VISIBLE
                        }
                        // The shown count adds a settings offset to the real count. For example,
                        // plusLike 10 and likeCount 5 pass 15 to convertScore. settingsExtraData
                        // must be non-null, or !! throws.
                        tvSocialLike.text =
                            Reformating.convertScore(mainViewModel.settingsExtraData!!.plusLike.toLong() + fullTiles.likeCount)
                        tvSocialComment.text =
                            fullTiles.cmCount.toString()
                    }
                })

            // Sends the toggle and flips only the local liked flag. The visible icon changes only
            // when tileInfo emits again.
            imvSocialLike.setOnClickListener {
                SignalRWebSocket.instance(MApp.applicationContext())
                    .invokeMethod(
                        SignalMethods.TOGGLE_LIKE_TILE.value,
                        imageModelArrayList[position].serverId
                    )
                if (imageModelArrayList[position].liked)
                    imageModelArrayList[position].liked = false
                else
                    imageModelArrayList[position].liked = true
            }
            // Same toggle as the like icon, plus a scale-down animation on the tapped view.
            imvSocialUnLike.setOnClickListener {
                val downAnim = AnimationUtils.loadAnimation(context, R.anim.anim_scale_down)
                SignalRWebSocket.instance(MApp.applicationContext())
                    .invokeMethod(
                        SignalMethods.TOGGLE_LIKE_TILE.value,
                        imageModelArrayList[position].serverId
                    )

                if (imageModelArrayList[position].liked)
                    imageModelArrayList[position].liked = false
                else
                    imageModelArrayList[position].liked = true

                it.startAnimation(downAnim)
            }

            // This listener goes on the shared static pager each time a page is created and is
            // removed when the page is destroyed. It refreshes this page's own count, read from
            // the local list rather than from tile info.
            val pageChangeListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Uses the page's own captured position, not the selected index. So when any page
                // is selected, every live page rewrites its comment count from the local list,
                // replacing whatever tileInfo last set.
                override fun onPageSelected(selected: Int) {
                    tvSocialComment.text =
                        imageModelArrayList[position].cmCount.toString()
                }

                override fun onPageScrollStateChanged(state: Int) {}
            }
            // Copied into a local so the cleanup removes the listener from this same pager even if
            // the static field is reassigned later.
            val pager = GalleryFragment.viewPager!!
            pager.addOnPageChangeListener(pageChangeListener)
            pageCleanups[imageLayout] = {
                tileInfo.removeObservers(lifecycleOwner)
                pager.removeOnPageChangeListener(pageChangeListener)
            }

            // Starts from the local list; the tileInfo observer replaces it once it emits.
            tvSocialComment.text =
                imageModelArrayList[position].cmCount.toString()
            Log.d(
                "LikeCount",
                imageModelArrayList[position].likeCount.toString()
            )

            // Pages are added at index 0. The pager orders them by position, not by child index.
            view.addView(imageLayout, 0)
            return imageLayout
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // A page is identified by the root view that instantiateItem returned.
            return view == `object`
        }

        /**
         * Saves and restores nothing; after recreation the pager rebuilds its pages from this
         * adapter.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        override fun saveState(): Parcelable? {
            return null
        }


    }


    /**
     * Combines a dialog listener, which shows the permission dialog when anything is denied, with
     * one that runs callback only when everything is granted. If write storage is not yet granted,
     * the app's own message is shown first and the Dexter request starts from its button action.
     * Otherwise Dexter checks at once, which reports the existing grant to the listeners.
     */
    internal fun checkStoragePermission(callback: () -> Unit) {
        val dialogMultiplePermissionsListener =
            DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(context)
                .withTitle(getString(R.string.select_file_msg))
                .withMessage(getString(R.string.select_file_permission_msg))
                .withButtonText(
                    getString(R.string.yes)
                )
                .withIcon(R.drawable.permission_ic_camera)
                .build()

        val storagePermissionListener = object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                // A null report or any denied permission leaves callback unrun.
                if (report?.areAllPermissionsGranted() == true) callback()
            }

            override fun onPermissionRationaleShouldBeShown(
                permissions: MutableList<PermissionRequest>?,
                token: PermissionToken?
            ) {
                // The request continues without a custom rationale, so the system prompt appears
                // directly.
                token?.continuePermissionRequest()
            }
        }

        val compositePermissionListener: MultiplePermissionsListener =
            CompositeMultiplePermissionsListener(
                dialogMultiplePermissionsListener,storagePermissionListener
            )

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionMessage(
                requireContext(),
                getString(R.string.select_file_msg),
                getString(R.string.select_file_permission_msg),
                "",
                listOf(R.drawable.permission_ic_storage),
                getString(R.string.yes),
                {
                    Dexter.withContext(context)
                        .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(
                            compositePermissionListener
                        )
                        .check()
                }
            )
        } else {
            Dexter.withContext(context)
                .withPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(
                    compositePermissionListener
                )
                .check()
        }
    }

}
