/*
 * Runs the app's main screen: it builds the toolbar, drawer, search and root page from the
 * settings and profile stored in the local database, then turns tile clicks, push commands, load
 * events and SignalR status into screens, dialogs, players and network calls. Navigation goes
 * through the fragment controller held by mainViewModel, and a page-history list in
 * MApp.dataParser plus mainViewModel.pageId are updated next to almost every push and pop so back
 * presses can restore titles and page ids. onCreate starts the view-model loads and attaches
 * observers, loadApp reads the database on a background thread and calls initData, and initData
 * sets the root HomeFragment and wires the toolbar. onResume registers with EventBus and
 * reconnects SignalR, and onPause undoes both, so the @Subscribe handlers only run while the
 * screen is in the foreground. Pre-roll video and the music player live in their own containers
 * through frgManager, outside the navigation stack.
 */
@file:Suppress("DEPRECATION_ERROR")
package org.welvoria.school.mvvm.ui.activity.main

import android.app.Application
import android.media.ExifInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import kotlinx.android.synthetic.main.activity_main.*
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.readyShortcutTiles
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.service.InComingCallListener
import org.welvoria.school.controller.utils.DialogRatingBar
import org.welvoria.school.controller.utils.GetDataManager
import org.welvoria.school.controller.utils.TaskStatus
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.painandgain.Exercise
import org.welvoria.school.model.painandgain.Food
import org.welvoria.school.model.painandgain.FoodUnit
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.repository.main.MainRepository
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactoryByState
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatEntryFragment
import org.welvoria.school.mvvm.util.FileUtils.DialogSelectedFile
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.VoiceRecorder.Voice
import org.greenrobot.eventbus.EventBus
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.adapter.DrawerAdapter
import org.welvoria.school.controller.extention.appForceLogOut
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.getVersionCode
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.model.Update
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.controller.adapter.FavTilesAdp
import org.welvoria.school.mvvm.ui.activity.UpdateActivity
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeActivity
import org.welvoria.school.mvvm.util.ErrorType
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import java.util.Locale
import org.welvoria.school.controller.core.SearchViewUtils
import org.welvoria.school.controller.extention.getVersionName
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.StatusBarUtil
import org.welvoria.school.mvvm.util.viewUtils.MTextViewBold
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import kotlinx.coroutines.launch
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import android.app.Activity
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.displayHeight
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.model.SetFireBaseIdOutputModel
import org.welvoria.school.mvvm.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.Serializable
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.FileClickAction
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.model.enums.ExamType
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.model.eventDataModels.FragmentEventData
import org.welvoria.school.mvvm.data.models.constants.AUDIO_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.AUDIO_FROM_WEBVIEW
import org.welvoria.school.mvvm.data.models.constants.FORM_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.HIDE_BOOK_ICON
import org.welvoria.school.mvvm.data.models.constants.PDF_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.SEARCH_CLOSE
import org.welvoria.school.mvvm.data.models.constants.SHOW_BOOK_ICON
import org.welvoria.school.mvvm.data.models.constants.SHOW_MOBILE_SETTING
import org.welvoria.school.mvvm.data.models.constants.SHOW_WIFI_SETTING
import org.welvoria.school.mvvm.data.models.constants.VIDEO_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.VIDEO_FROM_SIGNALR
import org.welvoria.school.mvvm.data.models.constants.VIDEO_FROM_WEBVIEW
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.local.eventdata.RequestEventData
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerEventData
import org.welvoria.school.mvvm.data.models.local.onlineGallery.OnlineGalleryEventData
import org.welvoria.school.mvvm.data.models.local.rate.RateEventData
import org.welvoria.school.mvvm.data.models.local.webrtc.WebRTCCallData
import org.welvoria.school.mvvm.data.models.requests.chat.ChatCreationData
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.ui.activity.WebRTCCallActivity
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussFragment
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerFragment
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationBottomSheetFragment
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageFragment
import org.welvoria.school.mvvm.ui.fragment.onlinegallery.OnlineGalleryFragment
import org.welvoria.school.mvvm.ui.fragment.profile.CallHistoryFragment
import org.welvoria.school.mvvm.ui.fragment.profile.GroupProfileFragment
import org.welvoria.school.mvvm.ui.fragment.rate.RateBottomFragment
import org.welvoria.school.mvvm.ui.fragment.survey.SurveyFragment
import org.welvoria.school.mvvm.ui.fragment.webview.WebFragment
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.fragment.content.BookFragment
import org.welvoria.school.view.fragment.content.ExamFragment
import org.welvoria.school.view.fragment.content.FavFragment
import org.welvoria.school.view.fragment.content.HtmlFragment
import org.welvoria.school.view.fragment.content.LiveStreamFragment
import org.welvoria.school.view.fragment.content.PdfRenderFragment
import org.welvoria.school.view.fragment.content.QrCodeFragment
import org.welvoria.school.view.fragment.content.ReservationFragment
import org.welvoria.school.view.fragment.content.SimpleLiveFragment
import org.welvoria.school.view.fragment.content.VirtualClassFragment
import org.welvoria.school.view.fragment.content.WebRTCFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.view.WindowManager
import android.widget.ImageView
import com.google.gson.GsonBuilder
import org.welvoria.school.controller.extention.openUrlInChrome
import org.welvoria.school.controller.utils.openPdfIntentAction
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventBus.SignalREvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.constants.ON_BACK_PRESS
import org.welvoria.school.mvvm.data.models.constants.POP_FRAGMENT
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.ui.fragment.musicplayer.MusicPlayerFragment
import org.welvoria.school.mvvm.ui.fragment.profile.EditProfileFragment
import android.Manifest
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import com.google.gson.JsonObject
import java.io.IOException
import java.util.ArrayList
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.model.Transactions
import org.welvoria.school.mvvm.data.models.constants.REMAIN
import org.welvoria.school.mvvm.data.models.constants.STATUS_ERROR
import org.welvoria.school.mvvm.data.models.constants.STATUS_SUBMIT
import org.welvoria.school.mvvm.util.viewUtils.BottomDialog
import org.welvoria.school.mvvm.util.viewUtils.JTextView
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem
import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import okhttp3.ResponseBody
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.controller.extention.convertTilesToPageAdp
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.painandgain.PainProfile
import org.welvoria.school.model.painandgain.StudentProfile
import android.os.Build
import androidx.lifecycle.ViewModelProviders
import org.welvoria.school.controller.extention.getDataFromString
import org.welvoria.school.mvvm.data.models.constants.FILE_NAME
import org.welvoria.school.mvvm.data.models.constants.VIDEO_PLAYER

/**
 * Fragments and bottom dialogs reach navigation through the two FragmentNavigation interfaces;
 * every override below forwards to mainViewModel.fragNavController and does nothing when that
 * controller is null.
 */
class MainActivity : AppCompatActivity()
    , BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation{
    /**
     * Assigned in initData from the stored profile; being lateinit, any read before loadApp's
     * coroutine reaches initData (EditProfile push, pain-and-gain form requests) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileDetails: Profile

    /**
     * Assigned by loadApp once a stored profile exists; the signal observers and setActionBarState
     * read appDetails.settings, so they depend on loadApp having run first.
     */
    lateinit var appDetails: AppDetails

    /**
     * Built from bottom_sheet_video in onCreate; initData adds the drag callback that tears down
     * the pre-roll player, and runBeforeVideo expands it.
     */
    lateinit var videoBottomSheet: BottomSheetBehavior<View>

    /**
     * Set by the first back press on a root page; a second press within the 2000 ms before the
     * posted reset lets the activity close.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Holds the last transaction that placed the pre-roll VideoFragment; written only in
     * initVideoPlayer.
     */
    private var beforeVideoFrgTrans: FragmentTransaction? = null

    private var dialog: DialogSelectedFile? = null

    private var ratingDialog: DialogRatingBar? = null

    private var exif: ExifInterface? = null

    private var selectedUri: Uri? = null

    private var fileName: File? = null

    /**
     * Same manager as supportFragmentManager, set in onCreate; the pre-roll video and music player
     * fragments are added through it by tag, so they stay outside the navigation stack and back
     * presses do not pop them.
     */
    private var frgManager: FragmentManager? = null

    private var voice: Voice? = null

    /**
     * Becomes true once the video sheet has been dragged to a slide offset of -0.5 or lower;
     * onStateChanged only tears the video down when the sheet settles collapsed with this flag
     * set.
     */
    private var videoCanClose = false

    var groupChatObserveActive = false

    /**
     * observeMinChatId sets this after handling its first non-null value, so every later emission
     * of minChatId is skipped until something clears the flag.
     */
    var mobileChatObserveActive = false

    var observeMobileMemberExistanceCheckActive = false

    /**
     * Created lazily on first access with a factory that gets the application context and a
     * MainRepository over MApp.database; the !! throws if the database is still null, and the
     * first access is setFragNavController in onCreate.
     */
    val mainViewModel: MainViewModel by viewModels {
        BaseViewModelFactoryByState(MApp.applicationContext() as Application,
            MainRepository(MApp.database!!), owner = this)
    }

    private val mRunnable = Runnable {}

    //VARIABLES  START////////
    private var token = ""

    /**
     * Replaced with each list delivered by liveDrawerData and handed to the drawer adapter.
     */
    var drawerList: List<Drawer> = emptyList()

    /**
     * Drawer adapter; observeDrawerMenuData clears and reloads its list on every drawer emission.
     */
    private var adapter = MoreAdapter()

    /**
     * Results for the toolbar search; emptied each time the search bar is opened, closed or a
     * SEARCH_CLOSE event arrives.
     */
    var searchAdapter = MoreAdapter()

    /**
     * Main-thread handler used for the one-second chat retry; onDestroy removes all its callbacks
     * so a pending retry does not run after the activity is gone.
     */
    private val mHandler = Handler()

    var mediaPlayer: MediaPlayer? = null

    private var profilePhoto = ""

    /**
     * Tag of the pre-roll VideoFragment in fl_main_media_container; destroyVideo finds the
     * fragment again by this tag.
     */
    private var beforeVideoTag = "before_video_frag"

    /**
     * Last bar color that passed the "#" check in observeBarColor; injected into drawer rows under
     * the key "color".
     */
    private var toolBarColor = ""

    /**
     * Substrings matched against a fragment tag by checkNativePage; a tag such as "BmiFragment"
     * contains "Bmi" and counts as native.
     */
    private var nativePages = listOf("Bmr", "Bmi", "Program", "Consultation", "Management", "Member")

    /**
     * Shows the internet error dialog with try-again and confirm buttons; the confirm action is an
     * empty lambda.
     */
    private var netRunnableMsg: Runnable = Runnable {
        showMessage(this, null, getString(R.string.internet_error), getString(R.string.try_again),
            getString(R.string.diconfirm), {})
    }

   /////LISTENERS START /////////

    private val drawerClickListener = DrawerClickListener(this)

    ////LISTENERS END ///////////
    private var musicPlayerTag = "musicPlayerTag"

    /**
     * Keeps the most recently created MainActivity; applicationContext() returns it and throws a
     * NullPointerException if called before any onCreate has set it.
     */
    companion object {
        private var instance: MainActivity? = null
        fun applicationContext(): MainActivity {
            return instance!!
        }
    }

    /**
     * The order here matters: the layout must be set before the synthetic view references are
     * touched, and the navigation controller must be bound before loadApp's coroutine initializes
     * it. The base loads start before the observers attach, which still works because LiveData
     * hands its latest value to an observer when it becomes active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bundle = intent.extras
        MApp.applicationContext().getGlobalData()
        // Binds the controller to R.id.container; initData later supplies the root fragments and
        // calls initialize.
        mainViewModel.setFragNavController(supportFragmentManager, R.id.container)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        //we need to load info once at first
        mainViewModel.getBaseProfile()
        mainViewModel.getBaseSettings()
        mainViewModel.getBaseProfileSettings()
        mainViewModel.getBarColor()
        // A launch intent may carry a call room and a chat entry; initData checks both once the
        // stored data is loaded and posts events to open them.
        if(bundle!=null) {
                mainViewModel.roomName = bundle.getString("roomName",null)
            mainViewModel.extraDataChatEntry = bundle.getParcelable("chatEntry")
        }
        
        // The status bar height stored here is later subtracted from the display height when
        // runBeforeVideo sizes the video sheet.
        getStatusBarHeight()
        // Paired with unregisterPhoneListener in onDestroy.
        InComingCallListener.instance().registerPhoneListener(this@MainActivity)
        // Starts the chat fetch; its result comes back through the observeChats observer attached
        // a few lines below.
        getAllChats()
        observeBarColor()
        observeProfileData()
        observeSignalStatus()
        observeSendRequestStatus()
        observeChats()
        observeCreateChat()
        observeUnReadMessage()
        observeChatUserId()
        observePendingChatEntries()
        observeDeletedChats()
        // Resets the shared page positions; eventOnClick copies CURRENT_POSITION to PREV_POSITION
        // on every tile event.
        AppSchema.instance.activityContext = this
        AppSchema.instance.CURRENT_POSITION = 0
        AppSchema.instance.PREV_POSITION = 0
        // Before this line MainActivity.applicationContext() throws, so code reached from the
        // lines above must not call it.
        instance = this
        // The stored photo path under key "Pic", with "" as the default.
        profilePhoto = MSharePk.getString(this, "Pic", "")!!
        // get token always
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A failed token task stops here, so no id reaches the server until the
                        // next onCreate asks again; the token is requested on every creation.
                        return@OnCompleteListener
                    }
                    // The token is kept in the field because setFireBaseId reads it rather than
                    // taking a parameter.
                    token = task.getResult()!!
                    setFireBaseId()
                })

        // loadApp only launches a coroutine and returns at once, so everything after this line
        // runs before appDetails and the root fragment exist.
        loadApp(savedInstanceState)
        // The drawer slides in from the END edge, the same side onBackPressed checks when closing
        // it.
        imv_main_drawer.setOnClickListener {
            drawer_layout.openDrawer(GravityCompat.END)
        }

        imv_main_messenger.setOnClickListener {
            // Pushes the chat list only when the current fragment's tag does not already contain
            // "MChatEntryFragment", so repeated taps do not stack copies; currentFrag!! and tag!!
            // throw when no fragment is showing.
            if(!mainViewModel.fragNavController?.currentFrag!!.tag!!.contains("MChatEntryFragment")) {
                iv_messenger_notif.visibility = View.GONE
                setHeaderTitle(getString(R.string.chatEntryTitle))
                // The history entry is added alongside the push so onBackPressed can drop both
                // together and restore the previous title.
                MApp.dataParser.pageHistory!!.add(createTileForHistory(getString(R.string.chatEntryTitle)))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(MChatEntryFragment())
                // The spacer under the toolbar depends on the tag of the fragment now on top, so
                // it is recomputed after the push.
                setActionBarState()
            }
        }
        // loadApp's coroutine is dispatched on Dispatchers.Main, which queues it behind the rest
        // of onCreate, so this assignment is made before initData attaches its callback to
        // videoBottomSheet.
        videoBottomSheet= BottomSheetBehavior.from(bottom_sheet_video)
        frgManager = supportFragmentManager
        //ready tiles for shortcut
        readyShortcutTiles(true)
        //save Log
        initSendLogWorker(0, LogType.Action, LogPosition.LoadApp)
        // Only does work when the package name contains "PainAndGain".
        getZipWorkerData()

    }

    /**
     * For each pending chat, re-keys its queued messages and its chat-entry row to the chat id the
     * server returned. The key is appuserId, or, when a mobile number is present, that number
     * without its first two characters parsed as an Int: "981234" gives 1234. A 12-digit number
     * such as "989123456789" leaves "9123456789", which is above Int.MAX_VALUE (2147483647), and
     * toInt() throws NumberFormatException, as it does for any non-digit. sendPendingMessages runs
     * only after every entry is updated.
     */
    private fun observePendingChatEntries() {
        mainViewModel.pendingChatEntries.observe(this) { list ->
            if(!list.isNullOrEmpty()) {
                for (data in list) {
                    val appUserId = data.appuserId
                    val mobile = data.mobile
                    if (mobile.isNullOrEmpty()) {
                        mainViewModel.updatePendingChatMessages(appUserId, data.chatId)
                        mainViewModel.updateChatEntryRow(appUserId, data.chatId)
                    } else {
                        mainViewModel.updatePendingChatMessages(
                            mobile.drop(2).toInt(),
                            data.chatId
                        )
                        mainViewModel.updateChatEntryRow(mobile.drop(2).toInt(), data.chatId)
                    }
                }
                mainViewModel.sendPendingMessages()
            }
        }
    }

    /**
     * Non-empty lists of deleted chats are passed on for local removal; null and empty lists are
     * ignored.
     */
    private fun observeDeletedChats() {
        mainViewModel.deletedChats.observe(this) { list ->
            if (!list.isNullOrEmpty()){
                mainViewModel.deletePendingRemovedChats(list)
            }
        }
    }

    /**
     * For packages whose name contains "PainAndGain" this starts three GetDataManager downloads
     * with fixed ids, marks each model RUNNING in getZipDataStatus under the toString() of a new
     * instance of that model, and posts "reloadData" so fragments can check those statuses. The
     * status entries are written after the downloads start, so a download that finishes very
     * quickly could see its entry set to RUNNING afterwards.
     */
    private fun getZipWorkerData() {
        if(packageName.contains("PainAndGain")) {
            GetDataManager(this, Food()).getData(1271)
            GetDataManager(this, FoodUnit()).getData(1276)
            GetDataManager(this, Exercise()).getData(1284)
            AppSchema.instance.getZipDataStatus
                .put(Food().toString(), TaskStatus.RUNNING.name)
            AppSchema.instance.getZipDataStatus
                .put(FoodUnit().toString(), TaskStatus.RUNNING.name)
            AppSchema.instance.getZipDataStatus
                .put(Exercise().toString(), TaskStatus.RUNNING.name)
            EventBus.getDefault().post(GenericEvent("reloadData"))//this is to fragment data
        }
    }

    /**
     * Success with a non-empty chatEntryData list is upserted into the local database; a null or
     * empty list changes nothing, and Loading is ignored.
     */
    private fun observeChats() {
        mainViewModel.chatEntries.observe(this) {
            when (it) {
                is Resource.Success -> {
                    val list = it.data?.chatEntryData
                    if(!list.isNullOrEmpty()){
                        mainViewModel.upsertListChatEntry(list)
                    }
                }
                is Resource.Error -> {
                    // A server error starts a new fetch a second later, whose result comes back
                    // through this same observer. With no network nothing is fetched again.
                    if (it.errorType != ErrorType.NETWORK_ERROR)
                        mHandler.postDelayed({ getAllChats() }, 1000L)
                }
                is Resource.Loading -> {
                }
            }
        }
    }

    private fun getAllChats() {
        mainViewModel.getAllChats()
    }

    /**
     * A count above zero bounces the messenger icon for 500 ms and shows the dot; null or zero
     * hides the dot.
     */
    private fun observeUnReadMessage() {
        mainViewModel.unreadMessageCount.observe(this) {
            if (it != null && it > 0){
                YoYo.with(Techniques.Bounce)
                    .duration(500)
                    .playOn(imv_main_messenger);
                iv_messenger_notif.visibility = View.VISIBLE
            }else{
                iv_messenger_notif.visibility = View.GONE
            }
        }
    }

    /**
     * A color is accepted only if it is non-empty, has no "trans" in it and starts with "#". For
     * example "#3366ff" paints the profile box as a rectangle with 15 dp rounded corners, while
     * "transparent" or "red" leaves the previous background. A value like "#12" passes the check,
     * but Color.parseColor throws IllegalArgumentException for it. The drawer observer is attached
     * after the check so drawer rows receive toolBarColor.
     */
    private fun observeBarColor() {
        mainViewModel.barColor.observe(this, Observer { layoutColor ->

            layoutColor?.let { color ->
                if (color.isNotEmpty() && !color.contains("trans") && color.startsWith("#")) {
                    toolBarColor = color
                    val circleDrawable = GradientDrawable()
                    circleDrawable.shape = GradientDrawable.RECTANGLE
                    circleDrawable.cornerRadius =
                            dip2px(this@MainActivity, 15f).toFloat()
                    circleDrawable.setColor(Color.parseColor(color))
                    findViewById<RelativeLayout>(R.id.rl_profile_info_box).background = circleDrawable

                    toolBarColor=color
                }
            }
            observeDrawerMenuData()
        })
    }

    private fun observeProfileData() {
        // Profile updates go to ProfileObserver, which receives this activity.
        mainViewModel.profileData_2.observe(this, ProfileObserver(this))
    }

    private fun observeDrawerMenuData() {

        // A long press on the app info block clears the stored "APP_EVENT_SHOW_SPLASH" event and
        // shows a toast with the app id and the installed version code; returning true consumes
        // the press.
        findViewById<LinearLayout>(R.id.ll_app_info).setOnLongClickListener {
            mainViewModel.clearSplashAppEvent("APP_EVENT_SHOW_SPLASH")
            Toast.makeText(this, AppSchema.instance.appId + " : " + getVersionCode(), Toast.LENGTH_SHORT).show()
            true
        }

        // Each drawer list rebuilds the adapter: it sets a new layout manager, injects the toolbar
        // color, registers the row type with drawerClickListener, clears the old items and loads
        // the new ones before attaching to the RecyclerView.
        mainViewModel.liveDrawerData.observe(this, Observer { drawers ->
            drawerList = drawers
            findViewById<RecyclerView>(R.id.rc_main_drawer).layoutManager = LinearLayoutManager(this@MainActivity)
            adapter.apply {
                injectValueInAllHolder(mapOf("color" to toolBarColor))
                register(RegisterItem(R.layout.row_drawer, DrawerAdapter::class.java, drawerClickListener))
                startAnimPosition(1)
                // Clearing first keeps items from an earlier emission from piling up in front of
                // the new list.
                list.clear()
                loadData(drawerList)
                attachTo(findViewById<RecyclerView>(R.id.rc_main_drawer))
            }
        })
    }

    /**
     * When disconnected, both spinners are shown only if settings.showSignalStatus is true; when
     * connected, both are hidden. If the first value arrives before loadApp has set appDetails,
     * reading the lateinit property throws and the empty catch leaves the spinners as they are.
     */
    private fun observeSignalStatus() {
        mainViewModel.signalRConnectionStatus.observe(this, Observer {
            try {
                if (!it) {
                    findViewById<ProgressBar>(R.id.pv_signal_loading).visibility =
                            if (appDetails.settings?.showSignalStatus == true) View.VISIBLE else View.GONE

                    // The safe call skips this spinner when findViewById does not find it in the
                    // current view hierarchy.
                    findViewById<ProgressBar>(R.id.pvLoadingSignal)?.visibility =
                            if (appDetails.settings?.showSignalStatus == true) View.VISIBLE else View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.pv_signal_loading).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.pvLoadingSignal)?.visibility = View.GONE
                }

            } catch (e: Exception) {

            }
        })
    }

    /**
     * Drives the full-screen loading overlay for the "Request" tile: Loading shows it, Success
     * hides it and toasts the returned text, and Error hides it and toasts a network message or a
     * server message depending on errorType.
     */
    private fun observeSendRequestStatus() {
        mainViewModel.sendRequestStatus.observe(this, Observer { status ->
            when (status) {

                is Resource.Success -> {
                    hideLoading(findViewById<View>(R.id.main_loading_view),
                            findViewById<LottieAnimationView>(R.id.anim_loading))
                    Toast.makeText(this@MainActivity, status.data, Toast.LENGTH_LONG).show()
                }

                is Resource.Loading -> {
                    showLoading(findViewById<View>(R.id.main_loading_view),
                            findViewById<LottieAnimationView>(R.id.anim_loading))
                }

                is Resource.Error -> {
                    hideLoading(findViewById<View>(R.id.main_loading_view),
                            findViewById<LottieAnimationView>(R.id.anim_loading))

                    if (status.errorType == ErrorType.NETWORK_ERROR) {
                        Toast.makeText(this@MainActivity, getString(R.string.network_error),
                                Toast.LENGTH_LONG).show()

                    } else {
                        Toast.makeText(this@MainActivity, getString(R.string.server_problem), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    private fun initSignalR() {
        // A null serverDeviceId becomes 0; profile!! is not null here because loadApp returns
        // before this call when no profile is stored.
        mainViewModel.serverDeviceId = appDetails.profile!!.serverDeviceId ?: 0
        mainViewModel.reCreateSignalR()
    }

    private fun getStatusBarHeight() {
        var result = 0
        // getIdentifier returns 0 when the platform has no such dimension, and the height then
        // stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) result = resources.getDimensionPixelSize(resourceId)
        AppSchema.instance.statusBarHeight = result
    }

    /**
     * Compares the update stored in AppSchema with the installed version code: 42 against 41
     * offers an update, while an equal or lower code does nothing. A forced update opens
     * UpdateActivity right away with the update object; otherwise a yes/no dialog asks first, and
     * only "yes" opens it.
     */
    private fun checkAppUpgrade() {


        if (AppSchema.instance.appUpdate != null) {

            // The cast throws ClassCastException if anything other than an Update object is stored
            // in appUpdate.
            val appUpdate = AppSchema.instance.appUpdate as Update

            if (appUpdate.versionCode > getVersionCode()) {

                if (appUpdate.forceUpgrade) {

                    window.addFlags(0x40000000)
                    val intent = Intent(this@MainActivity, UpdateActivity::class.java)
                    intent.putExtra("updateData", appUpdate)
                    startActivity(intent)
                } else {

                    showMessage(this, null,
                            getString(R.string.update_permission_msg),
                            getString(R.string.yes),
                            getString(R.string.no),
                            {
                                window.addFlags(0x40000000)
                                val intent = Intent(this@MainActivity, UpdateActivity::class.java)
                                intent.putExtra("updateData", appUpdate)
                                startActivity(intent)
                            }
                    )

                }
            }
        }
    }

    // Reads the stored settings, drawers and profile, then either starts the main UI or forces a logout.
    private fun loadApp(savedInstanceState: Bundle?) {


        // GlobalScope is not tied to this activity's lifecycle, so the coroutine keeps running if
        // the activity is destroyed during the database reads. The reads run on the IO dispatcher
        // and everything after them runs back on the main thread.
        GlobalScope.async(Dispatchers.Main) {

            val appDao = MApp.database!!.appDao
            val profileDao = MApp.database!!.profileDao
            var settings: Settings? = null
            var shopDrawer: List<Drawer>? = null
            var profile: Profile? = null
            var retailsDrawer: List<Drawer>? = null

            // All four reads share one IO block so the main thread waits for them only once.
            withContext(Dispatchers.IO) {
                settings = appDao.getSettings()
                shopDrawer = appDao.getShopDrawer()
                profile = profileDao.getProfile()
                retailsDrawer = appDao.getRetailsDrawer()
            }
            // AppDetails is built and stored before the settings check, so later observers can
            // read appDetails even on the logout path. Without a stored profile the app is logged
            // out first.
            if (profile == null) {
                try {
                    appForceLogOut(this@MainActivity, WelcomeActivity())
                } catch (ex: Exception) {
                    Log.e("ForceLogOut", ex.message.toString())
                }
                // Returning here also skips initSignalR and the pain-and-gain profile request.
                return@async
            }
            // profile is a captured var, so it cannot be smart-cast; the !! relies on the null
            // check just above.
            val appDetails = AppDetails(shopDrawer, retailsDrawer, settings, profile, profile!!.score)
            this@MainActivity.appDetails = appDetails

            // Unlike the missing-profile path, this branch does not return, so the pain-and-gain
            // request and initSignalR below still run after a logout caused by missing settings.
            if (settings == null) {
                try {
                    appForceLogOut(this@MainActivity, WelcomeActivity())

                } catch (ex: Exception) {
                    Log.e("ForceLogOut", ex.message.toString())
                }
            } else {

                initData(appDetails, profile!!, settings!!, savedInstanceState)
            }

            if (packageName.contains("PainAndGain")) {
                getProfileFormInfo()
            }
            initSignalR()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The controller writes its fragment stacks into the bundle; initData passes
        // savedInstanceState to initialize so the stacks come back after recreation.
        mainViewModel.fragNavController?.onSaveInstanceState(outState)
    }

    /**
     * Runs once, after loadApp has read the database. The steps run in this order: style the
     * toolbar from the settings, set the root HomeFragment and animations, initialize or restore
     * the stack, replay any call or chat carried in the launch intent, and only then attach the
     * video-sheet callback and the bookmark and search listeners.
     */
    private fun initData(appDetails: AppDetails, profile: Profile, settings: Settings, savedInstanceState: Bundle?) {
        //set the theme and bar content
        initActionBar(settings)

        // A null barColor is stored as the text "null", because toString() on a nullable value
        // returns that text.
        AppSchema.instance.toolbarBackground = settings.barColor.toString()
        AppSchema.instance.themeBackground = settings.barColor.toString()

        // The toolbar font color is used only when it is non-empty and contains "#"; anything else
        // falls back to "#ffffff". The footer text below uses the same rule.
        val titleVal = settings.toolbarFontColor?.takeIf { it.isNotEmpty() && it.contains("#") } ?: "#ffffff"
        findViewById<MTextViewBold>(R.id.tv_main_header_title).setTextColor(Color.parseColor(titleVal))

        val descVal = settings.toolbarFontColor?.takeIf { it.isNotEmpty() && it.contains("#") } ?: "#ffffff"
        findViewById<AppCompatTextView>(R.id.tv_bottom_desc).setTextColor(Color.parseColor(descVal))

        // Footer text shaped like "AppName (versionName)".
        findViewById<AppCompatTextView>(R.id.tv_bottom_ver).text = "${this.resources.getString(R.string.app_name)} (${getVersionName()})"

        //prepare the fragment and the home
        run {
            //set the default fragment
            // the settings read with the profile stand in until getBaseSettings' own read arrives
            val appData = mainViewModel.baseSettings.value ?: settings
            // The stack has a single root, a HomeFragment built from the freshest settings
            // available.
            val fragments = listOf(HomeFragment.newInstance(appData))

            val fragNavController = mainViewModel.fragNavController
            fragNavController?.setRootFragments(fragments)
            // Push animations: the new page enters from the right and the old one leaves to the
            // left; pops use the reverse pair.
            fragNavController?.defaultTransactionOptions =
                FragNavTransactionOptions.newBuilder().customAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right
                ).build()
        }

        // profileDetails is assigned before initialize, so events posted below that lead to
        // EditProfile can already read it.
        profileDetails = profile

        // Selects the root at AppSchema.instance.indexHome, or restores the saved stacks when
        // savedInstanceState is not null.
        mainViewModel.fragNavController?.initialize(
            AppSchema.instance.indexHome,
            savedInstanceState
        )


        //check if we need to open a video call
        if (mainViewModel.roomName != null) {
            // The launch intent carried a room name, so a call event is built: the member id comes
            // from the extra under the key "" (0 if missing or not a number), name and picture
            // come from the other extras, the member is serialized to JSON as eventData, and the
            // room name travels in tags. eventOnClick handles it under "RTC_Call" only while this
            // activity is registered with EventBus, which happens in onResume.
            val tileModel = TileAdapterModel()
            val chatModel = MChatMember(
                intent.extras!!.getString("", "").toIntOrNull() ?: 0,
                intent.extras!!.getString("fullName", ""),
                "",
                intent.extras!!.getString("pic", ""),
                false
            )
            tileModel.eventData = Gson().toJson(chatModel)
            tileModel.event = "RTC_Call"
            tileModel.tags = mainViewModel.roomName
            EventBus.getDefault().post(
                Event(
                    "RTC_Call",
                    tileModel
                )
            )
        }

        //check if we need to open a chat
        if (mainViewModel.extraDataChatEntry != null) {
            // The stored chat entry is serialized to JSON and posted as "InvokeChat"; eventOnClick
            // parses it back from the event's contents.
            val xChatEntry = mainViewModel.extraDataChatEntry

            EventBus.getDefault().post(
                Event(
                    "InvokeChat",
                    Gson().toJson(xChatEntry)
                )
            )
        }

        // The slide offset runs from 0 at collapsed to -1 at hidden, so negative values only
        // appear while the sheet is dragged below its collapsed height. Dragging to -0.6 and
        // releasing tears the video down when the sheet settles collapsed; releasing at -0.3
        // leaves videoCanClose false and the video keeps playing; reaching -1.0 tears it down
        // right away.
        videoBottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                videoCanClose = slideOffset <= -0.5f
                if (slideOffset <= -1.0f) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    videoBottomSheet.peekHeight = 0
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Teardown restores portrait orientation, sets the peek height to 0 so the
                // collapsed sheet takes no space, stops and removes the pre-roll fragment, and
                // hides the container.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && videoCanClose) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    videoBottomSheet.peekHeight = 0
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }
        })



        findViewById<AppCompatImageView>(R.id.imv_main_book).setOnClickListener {
            // The filled icon means the page is bookmarked, so tapping it passes true, which
            // setBookmarkState treats as a removal; the border icon below passes false to add.
            setBookmarkState(this, true)
        }
        findViewById<AppCompatImageView>(R.id.imv_main_book_border).setOnClickListener {
            setBookmarkState(this, false)
        }

        findViewById<AppCompatImageView>(R.id.imv_main_search).setOnClickListener {
            // Old results are cleared before SearchViewUtils toggles the search bar, so reopening
            // search starts empty.
            searchAdapter.removeAllData()
            SearchViewUtils.handleToolBar(
                applicationContext,
                findViewById<CardView>(R.id.cardView_search),
                findViewById<AppCompatEditText>(R.id.et_search),
                findViewById<AppCompatImageView>(R.id.imv_main_messenger),
                settings.showMessageIcon
            )
        }
        findViewById<AppCompatImageView>(R.id.iv_search_back).setOnClickListener {
            searchAdapter.removeAllData()
            SearchViewUtils.handleToolBar(
                applicationContext,
                findViewById<CardView>(R.id.cardView_search),
                findViewById<AppCompatEditText>(R.id.et_search),
                findViewById<AppCompatImageView>(R.id.imv_main_messenger),
                settings.showMessageIcon
            )
        }
        // The search rows receive the view model under the key "mainViewModel"; unlike the drawer
        // adapter, this one is registered and attached only once.
        searchAdapter.injectValueInAllHolder(mapOf("mainViewModel" to mainViewModel))
        searchAdapter.register(RegisterItem(R.layout.row_fav, FavTilesAdp::class.java))
        searchAdapter.attachTo(findViewById<RecyclerView>(R.id.rc_main_search))
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(SearchTextWatcher(this))

    }

//initialise the bar menus
    private fun initActionBar(settings: Settings) {
        // Three cases. An empty or null barColor, or one containing "trans", gives a black status
        // bar and a glass_shadow toolbar laid over the content. Otherwise the status bar and
        // toolbar take barColor when it starts with "#" ("#00897b" is used as is, "blue" becomes
        // "#ffffff"), and rl_master is moved below ll_header. The value 20 is passed to
        // StatusBarUtil unchanged in every case.
        if (settings.barColor.isNullOrEmpty()) {
            StatusBarUtil.setColor(this, Color.parseColor("#000000"), 20)
            findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(ContextCompat.getColor(this, R.color.glass_shadow))
        } else {
            if (settings!!?.barColor!!.contains("trans")) {
                StatusBarUtil.setColor(this, Color.parseColor("#000000"), 20)
                findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(ContextCompat.getColor(this, R.color.glass_shadow))
            } else {
                StatusBarUtil.setColor(this, Color.parseColor(if (settings!!?.barColor.toString().startsWith("#")) settings?.barColor.toString() else "#ffffff"), 20)
                findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(Color.parseColor(if (settings!!?.barColor.toString().startsWith("#")) settings?.barColor.toString() else "#ffffff"))
                // Only the opaque case moves the content below the header; in the other cases
                // setActionBarState shows v_actionbar_space on most pages to make room for the
                // toolbar.
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                params.addRule(RelativeLayout.BELOW, R.id.ll_header)
                findViewById<RelativeLayout>(R.id.rl_master).layoutParams = params
            }
        }
        findViewById<AppCompatImageView>(R.id.imv_main_messenger).visibility = if (settings.showMessageIcon) View.VISIBLE else View.GONE
        //show the book icon
        if (!settings.showBookIcon) {
            // This only hides the container when showBookIcon is false; nothing here makes it
            // visible, which is left to a SHOW_BOOK_ICON event.
            findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE
        }

        findViewById<AppCompatImageView>(R.id.imv_main_search).visibility = if (!settings.showSearchIcon) View.GONE else View.VISIBLE
    }

    //search for the tile based on the query passed in
    suspend fun filterTiles(query: String) : List<FullTiles> {
        // The lowercased query is wrapped in "%" on both sides, so "Math" is sent to the DAO
        // filter as "%math%". Any exception, including a null fullTilesDao, leaves the result as
        // an empty list, and each title found is logged.
        Log.d("query string", query.lowercase(Locale.getDefault()))

        var fullTiles: List<FullTiles> = listOf()
        try {
            fullTiles =
                MApp.database!!.fullTilesDao!!.filter("%${query.lowercase(Locale.getDefault())}%")
        } catch (e: Exception) {

        }
        try {
            for (i in fullTiles) {
                Log.d("Tiles Result", i.title)
            }
        } catch (e: Exception) {

        }
        return fullTiles
    }

//destroy the video object when not in use
    private fun destroyVideo(){

        //stop the current player
        EventBus.getDefault().post(LoadAppEvent("PLAY_VIDEO"))

        //grab the fragment
        val fragment: Fragment? = frgManager!!.findFragmentByTag(beforeVideoTag)
        // Posts "PLAY_VIDEO" first, then looks up the pre-roll fragment by beforeVideoTag; only a
        // VideoFragment found there is stopped and removed. The transaction is always begun but
        // committed only in that case.
        val transaction = frgManager!!.beginTransaction()
        if (fragment != null && fragment is VideoFragment) {
            fragment.stopPlayer()
            transaction.remove(fragment)
            transaction.commit()
        }

    }

    /**
     * Back presses are handled in priority order: an expanded video sheet, then an open drawer,
     * then the current fragment's customOnBackPress, then a page pop when the previous fragment is
     * not home, then web view history, then the double-press exit on a root page, and finally a
     * plain page pop. Every early return skips the home broadcast and setActionBarState at the
     * end.
     */
    override fun onBackPressed() {
        try {

            if (videoBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                // The empty IO block only suspends and resumes on the main thread, so teardown
                // runs in a later main-thread turn after the sheet has been told to collapse.
                GlobalScope.launch(Dispatchers.Main) {
                    withContext(Dispatchers.IO) {
                    }
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
                return
            }

            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(
                    Gravity.END
                )
            ) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
                return
            }

            val prevFragment = mainViewModel.fragNavController?.currentFrag
            val prevTag: String? = prevFragment!!.tag
            // Fragments that implement CommonFunctions get the press first; returning true from
            // customOnBackPress consumes it.
            if (mainViewModel.fragNavController?.currentFrag is BaseFragment.CommonFunctions) {
                if ((mainViewModel.fragNavController?.currentFrag as BaseFragment.CommonFunctions).customOnBackPress()) {
                    return
                }

                // The pop happens only when findPrevFragmentName(2) returns a name without
                // "HomeFragment" and the last history entry's serverId is not -1. Chat pages are
                // recorded with -1, so they fall through to the handling below. Indexing an empty
                // pageHistory throws IndexOutOfBoundsException, which the outer catch prints.
                val currentFrag = mainViewModel.fragNavController?.findPrevFragmentName(2)

                if (currentFrag != null && !currentFrag.contains("HomeFragment") && MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId != -1) {
                    // Flipping the boolean makes onBackPressToggle change on every pop so
                    // observers always see a new value; value!! requires the LiveData to hold a
                    // value already.
                    mainViewModel.onBackPressToggle.postValue(!mainViewModel.onBackPressToggle.value!!)
                    mainViewModel.fragNavController?.popFragment()
                    return
                }
            }

            // On a web page the WebView's own history goes first. When it has none, the history is
            // cleared and the last page entry is dropped: with [A(12), B(34)], B is removed,
            // pageId becomes "12" and the title becomes A's; with only [A(12)], A is removed,
            // pageId becomes "0" and the header falls back to the app name.
            if (prevTag!!.contains("WebFragment")) {
                if (AppSchema.instance.contentWebView!!.canGoBack()) {
                    AppSchema.instance.contentWebView!!.goBack()
                } else {
                    AppSchema.instance.contentWebView!!.clearHistory()
                    var lastPage = FullTiles()
                    if (MApp.dataParser.pageHistory!!.size > 1) {
                        lastPage =
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex]
                        MApp.dataParser.pageHistory!!.remove(lastPage)
                        mainViewModel.pageId =
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId.toString()
                    } else {
                        mainViewModel.pageId = "0"

                        lastPage =
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex]
                        MApp.dataParser.pageHistory!!.remove(lastPage)


                    }
                    mainViewModel.onBackPressToggle.postValue(!mainViewModel.onBackPressToggle.value!!)
                    mainViewModel.fragNavController?.popFragment()
                    // Title rules after a pop: a non-zero pageId shows the new last entry's title;
                    // a zero pageId shows that title only if the removed page had a non-empty
                    // title, and otherwise shows the app name; an empty history always shows the
                    // app name.
                    if (MApp.dataParser.pageHistory!!.size != 0) {
                        if (mainViewModel.pageId.toInt() != 0) setHeaderTitle(
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title
                        ) else {
                            if (lastPage.title != null && lastPage.title!!.isNotEmpty()) {
                                setHeaderTitle(
                                    MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title
                                )
                            } else {
                                setHeaderTitle(getString(R.string.app_name))
                            }
                        }

                    } else {
                        setHeaderTitle(getString(R.string.app_name))
                    }

                }

            } else if (mainViewModel.fragNavController?.isRootFragment!! || MApp.dataParser.pageHistory!!.size < 1) {
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()

                    mediaPlayer = null
                }
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }
                doubleBackToExitPressedOnce = true
                Toast.makeText(
                    this,
                    getString(R.string.exit_again), Toast.LENGTH_SHORT
                ).show()
                // A new Handler here is created on the main thread, so the reset runs there.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            } else {

                if (MApp.dataParser.pageHistory!!.size < 1) {
                    if (mainViewModel.fragNavController != null) {
                        mainViewModel.fragNavController?.pushFragment(
                            HomeFragment.newInstance(mainViewModel.baseSettings.value!!)
                        )
                    }
                } else {
                    // Same history pop as the web-page case above, with the same pageId and title
                    // rules, followed by a reload broadcast for pain-and-gain builds when back at
                    // page 0.
                    var lastPage = FullTiles()

                    if (MApp.dataParser.pageHistory!!.size > 1) {
                        lastPage =
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex]
                        MApp.dataParser.pageHistory!!.remove(lastPage)
                        mainViewModel.pageId =
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId.toString()
                    } else {
                        mainViewModel.pageId = "0"

                        lastPage =
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex]
                        MApp.dataParser.pageHistory!!.remove(lastPage)


                    }

                    mainViewModel.onBackPressToggle.postValue(!mainViewModel.onBackPressToggle.value!!)
                    mainViewModel.fragNavController?.popFragment()
                    if (MApp.dataParser.pageHistory!!.size != 0) {
                        if (mainViewModel.pageId.toInt() != 0) setHeaderTitle(
                            MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title
                        ) else {
                            if (lastPage.title != null && lastPage.title!!.isNotEmpty()) {
                                setHeaderTitle(
                                    MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title
                                )
                            } else {
                                setHeaderTitle(getString(R.string.app_name))
                            }
                        }

                    } else {
                        setHeaderTitle(getString(R.string.app_name))
                    }
                    if (mainViewModel.pageId.toInt() == 0 && packageName.contains("PainAndGain")) {
                        EventBus.getDefault().post(LoadAppEvent("reloadPage"))
                    }
                }

            }
            // Back on the home page, the page id is reported to SignalR as the HOME position;
            // pageId.toInt() throws for non-numeric ids, and the catch below prints the error.
            if (mainViewModel.fragNavController?.currentFrag!!.tag!!.contains("HomeFragment")) {
                SignalRWebSocket.instance(MApp.applicationContext()).setSignalPosition(
                    SignalRSetPosition(
                        SignalRPositions.HOME.value, mainViewModel.pageId.toInt()
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // This check sits outside the try, so a missing current fragment or tag throws here
        // uncaught; when home is showing, it broadcasts the current pageId so the page can reload.
        if (mainViewModel.fragNavController?.currentFrag!!.tag!!.contains("HomeFragment")) {
            EventBus.getDefault().post(LoadAppEvent("LOAD_PAGE_BROADCAST", mainViewModel.pageId))
        }
        setActionBarState()
    }

    // True when the fragment tag contains one of the native page names
    private fun checkNativePage(currentFrag: String): Boolean {
        // Returns true as soon as any name in nativePages is a substring of the tag, e.g.
        // "ProgramFragment" matches "Program"; otherwise false.
        for (page in nativePages) {
            if (currentFrag.contains(page)) {
                return true
            }
        }
        return false
    }

    private fun setFireBaseId() {

        // The token goes up as a text/plain body along with the user-token parts built from the
        // mobile number and app key; both callbacks are empty, so a failure is not retried in this
        // class.
        ApiService.apiInterface.sendFireBaseId(
            Utils.instance.getuserToken(getMobile(this), MApp.dataParser.getAppKey()),
            RequestBody.create(MediaType.parse("text/plain"), token)
        ).enqueue(object : Callback<SetFireBaseIdOutputModel?> {

            override fun onResponse(call: Call<SetFireBaseIdOutputModel?>, response: Response<SetFireBaseIdOutputModel?>
            ) {
            }

            override fun onFailure(call: Call<SetFireBaseIdOutputModel?>, throwable: Throwable) {
            }
        })
    }

    override fun onResume() {
        // currentActivity is set before super.onResume(), so code running during the resume
        // already sees this activity.
        MApp.applicationContext().currentActivity = this
        super.onResume()
        SignalRWebSocket.instance(MApp.applicationContext()).reconnect(true)
        // EventBus throws if a subscriber registers twice, so this registration relies on the
        // unregister in onPause to keep exactly one per resume.
        EventBus.getDefault().register(this)
        loadAppData()
    }

    override fun onPause() {
        // Runs clearReferences before super.onPause(), then drops the SignalR connection and the
        // EventBus registration; no @Subscribe handler runs while paused.
        clearReferences()
        super.onPause()
        SignalRWebSocket.instance(MApp.applicationContext()).destroyConnection()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        clearReferences()
        // Removes every pending callback, including the chat retry, before the close log is
        // written and the connection and phone listener are released.
        mHandler.removeCallbacksAndMessages(null)
        initSendLogWorker(0, LogType.Close, LogPosition.Main)
        SignalRWebSocket.instance(MApp.applicationContext()).destroyConnection()
        InComingCallListener.instance().unregisterPhoneListener()
        super.onDestroy()
    }

    private fun clearReferences() {
        val currActivity: Activity? = MApp.applicationContext().currentActivity
        // currentActivity is cleared only if it still points at this activity, so an activity that
        // already set itself there is not cleared.
        if (this == currActivity) MApp.applicationContext().currentActivity = null
    }

    /**
     * An opaque bar color (non-empty, no "trans") always hides the spacer, because initActionBar
     * already placed the content below the header: "#ff5722" hides it on every page. With a
     * transparent or empty color, the spacer is hidden for the full-bleed pages listed and shown
     * otherwise, so a tag such as "WebFragment" gets it. currentFrag!! and tag!! throw when no
     * fragment is showing.
     */
    fun setActionBarState(){
        if (!appDetails.settings!!.barColor.isNullOrEmpty() && !appDetails.settings!!.barColor!!.contains("trans")) {
            findViewById<View>(R.id.v_actionbar_space).visibility = View.GONE
            return
        }
        val bName = mainViewModel.fragNavController?.currentFrag!!.tag!!
        when {
            bName.contains("HomeFragment") ||
            bName.contains("VideoFragment") ||
            bName.contains("LiveStreamFragment") ||
            bName.contains("BmiFragment") ||
            bName.contains("BmrFragment") ||
            bName.contains("ProgramFragment") ||
            bName.contains("ManagementFragment") ||
            bName.contains("ConsultationFragment") ||
            bName.contains("StudentProfileFragment") -> {
                findViewById<View>(R.id.v_actionbar_space).visibility = View.GONE
            }
            else -> {
                findViewById<View>(R.id.v_actionbar_space).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The sheet is shown expanded first, and the peek height and player are set one main-thread
     * turn later. With a display height of 1920 and a status bar of 63, the peek becomes 1857
     * pixels.
     */
    fun runBeforeVideo(tile: TileAdapterModel) {
        findViewById<View>(R.id.bottom_sheet_video).visibility = View.VISIBLE
        videoBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
            }
            videoBottomSheet.peekHeight = displayHeight.toInt() - AppSchema.instance.statusBarHeight
            initVideoPlayer(tile)
        }
    }

    private fun initVideoPlayer(tile: TileAdapterModel) {
        // The pre-roll player gets the tile, beforeVideo as its URL, no control bar, no rotate
        // button and beforeVideoMode set; it replaces whatever is in fl_main_media_container under
        // beforeVideoTag, where destroyVideo finds it later.
        val arg = Bundle()
        arg.putSerializable("tileData", tile)
        arg.putString("videoUrl", tile.beforeVideo)
        arg.putBoolean("showBar", false)
        arg.putBoolean("showRotate", false)
        arg.putBoolean("beforeVideoMode", true)
        val exoPlayer = VideoFragment()
        exoPlayer.arguments = arg
        beforeVideoFrgTrans = frgManager!!.beginTransaction()
        beforeVideoFrgTrans!!.replace(R.id.fl_main_media_container, exoPlayer, beforeVideoTag)
        beforeVideoFrgTrans!!.commit()
        beforeVideoFrgTrans!!.isEmpty
    }

    // Reacts to tile events by opening the matching screen, dialog, settings page or chat
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventOnClick(event: Event) {
        // Every tile event moves the current position to PREV_POSITION and resets the current one
        // to 0, even for branches that do nothing.
        AppSchema.instance.PREV_POSITION = AppSchema.instance.CURRENT_POSITION
        AppSchema.instance.CURRENT_POSITION = 0
        val itemEvent = event.item
        // toString() turns a null message or contents into the text "null", so a missing message
        // matches no branch, and a missing content is passed on as "null".
        val message = event.message.toString()
        val content = event.contents.toString()

        when (message) {
            "Simple" -> consume {
                // Most page branches repeat the same steps: set the header, set pageId to the
                // tile's serverId, add a history entry, then push. The history entry and the
                // pushed fragment must stay paired so onBackPressed can pop both;
                // baseSettings.value!! throws if the settings have not loaded.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
            }
            "Disabled" -> { }
            "Fragment" -> consume {
                // A tile that names a screen ([{"frgName": ...}]) opens it; any other opens its page.
                if (!mainViewModel.validateJson(itemEvent.eventData, Array<FragmentEventData>::class.java)?.firstOrNull()?.frgName.isNullOrEmpty())
                    // A tile whose JSON holds a non-empty frgName is handed to OnTileClickAction,
                    // and nothing else runs for it, so no header, pageId or history entry is added
                    // here.
                    return@consume OnTileClickAction(this, itemEvent)()
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
            }
            "Invitation" -> {
                // Shown on the activity's own fragment manager under an empty tag.
                InvitationBottomSheetFragment().show(supportFragmentManager, "")
            }
            "FormBuilder" -> consume {
                // Remembers the form's server id and the history index just before the form's own
                // entry, so a later "closeForm" can unwind back to that point.
                AppSchema.instance.lastParentId = itemEvent.serverId
                AppSchema.instance.pageHistoryLastIndex = MApp.dataParser.pageHistory!!.lastIndex
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
            }
            "closeForm" -> {
                // Drop the pages opened after the form builder and pop the same number of fragments
                var popCount = 1
                // Each entry removed above the saved index adds one fragment to pop. With the
                // saved index at 2 and the history's last index at 4, two entries are removed and
                // popCount becomes 3. A saved index of -1 or 0 removes nothing and pops a single
                // fragment.
                while (AppSchema.instance.pageHistoryLastIndex != MApp.dataParser.pageHistory!!.lastIndex
                    && AppSchema.instance.pageHistoryLastIndex != -1
                    && AppSchema.instance.pageHistoryLastIndex != 0) {
                    val lastTile = MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex]
                    MApp.dataParser.pageHistory!!.remove(lastTile)
                    popCount++
                }
                val pageHistory = MApp.dataParser.pageHistory!!
                // With an empty history the page id resets to "0" and the header to the app name;
                // otherwise a history of more than one entry takes its last entry's id, and a
                // single entry also resets to "0".
                if (pageHistory.size == 0) {
                    mainViewModel.pageId = "0"
                    setHeaderTitle(getString(R.string.app_name))
                    mainViewModel.fragNavController?.popFragments(popCount)
                } else {
                    if (pageHistory.size > 1) {
                        mainViewModel.pageId = MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId.toString()
                    } else {
                        mainViewModel.pageId = "0"
                    }
                    mainViewModel.fragNavController?.popFragments(popCount)
                    if (pageHistory.size != 0 && mainViewModel.pageId.toInt() != 0) {
                        setHeaderTitle(MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title)
                    } else {
                        setHeaderTitle(getString(R.string.app_name))
                    }
                }
            }
            "Rate" -> consume {
                // eventData must be JSON for RateEventData; its tileId becomes the "rateId"
                // argument, and the sheet is shown on the controller's dialog fragment manager.
                val data = Gson().fromJson(itemEvent.eventData, RateEventData::class.java)
                val bundle = Bundle()
                bundle.putSerializable("tileData", itemEvent as Serializable)
                bundle.putString("rateId", data.tileId)
                val fragment = RateBottomFragment()
                fragment.arguments = bundle
                fragment.show(mainViewModel.fragNavController!!.fragmentManagerForDialog, "rateBottomDialogFragment")
            }
            "LiveRate" -> consume {
                // The rating id is chosen in showRateDialog from eventData or the tile's serverId.
                showRateDialog(itemEvent)
            }
            "Invitation" -> {
                val fragment = InvitationBottomSheetFragment()
                fragment.show(mainViewModel.fragNavController!!.fragmentManagerForDialog, "InvitationBottomSheetFragment")
            }
            // Same toggle as the search icon, reading showMessageIcon from the loaded appDetails.
            SEARCH_CLOSE -> consume {
                searchAdapter.removeAllData()
                SearchViewUtils.handleToolBar(
                    applicationContext,
                    findViewById<CardView>(R.id.cardView_search),
                    findViewById<AppCompatEditText>(R.id.et_search),
                    findViewById<AppCompatImageView>(R.id.imv_main_messenger),
                    appDetails.settings!!.showMessageIcon
                )
            }
            "Reservation" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    ReservationFragment.newInstance(itemEvent.eventData))
            }
            "Question" -> consume {
                // "Question" and "Practice" differ only in the ExamType passed; both forward
                // eventData, the cover URL and the event contents.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(itemEvent.eventData, ExamType.EXAM, itemEvent.bgCoverUrl, content))
            }
            "Practice" -> {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(itemEvent.eventData, ExamType.PRACTICE, itemEvent.bgCoverUrl, content))
            }
            "QRCode" -> {
                // The QR page receives the tile's serverId as text.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    QrCodeFragment.newInstance(itemEvent.serverId.toString()))
            }
            "Html" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HtmlFragment.newInstance(itemEvent.serverId.toString()))
            }
            "Stream" -> consume {
                // The stream page receives both the tile and its eventData.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    LiveStreamFragment.newInstance(itemEvent, itemEvent.eventData))
            }
            "SimpleLive" -> consume {
                // No header, history or push happens here; getLive does all of that only after the
                // live tiles have been fetched.
                getLive(itemEvent)
            }
            // The main player is pushed first; a non-empty beforeVideo then opens the pre-roll in
            // the bottom sheet above it.
            VIDEO_EXTENSION -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", itemEvent as Serializable)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
                if (!itemEvent.beforeVideo.isNullOrEmpty()) {
                    runBeforeVideo(itemEvent)
                }
            }
            // The header uses the fixed video title and eventData is taken directly as the video
            // URL.
            VIDEO_FROM_WEBVIEW -> consume {
                setHeaderTitle(resources.getString(R.string.video_name))
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", itemEvent as Serializable)
                bundle.putString("videoUrl", itemEvent.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
            }
            // Unlike the web view variant, this one leaves pageId as it was while still adding a
            // history entry.
            VIDEO_FROM_SIGNALR -> {
                setHeaderTitle(resources.getString(R.string.video_name))
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", itemEvent as Serializable)
                bundle.putString("videoUrl", itemEvent.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
            }
            // eventData must be a JSON array of FileEventData, and only the first file is played;
            // an empty array makes files[0] throw. Any previous MediaPlayer is released before the
            // player fragment is loaded with ApiService.file followed by the file name.
            AUDIO_EXTENSION -> consume {
                val files = Gson().fromJson(itemEvent.eventData, Array<FileEventData>::class.java).toList()
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                val audioFileName = files[0].fileName
                findViewById<AppCompatTextView>(R.id.tv_audio_name).text = itemEvent.title
                loadMusicDetail(itemEvent.serverId, ApiService.file + audioFileName, itemEvent.share, itemEvent.title)
            }
            // eventData is used directly as the audio URL, and share!! throws when the tile has no
            // share value.
            AUDIO_FROM_WEBVIEW -> consume {
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                loadMusicDetail(itemEvent.serverId, itemEvent.eventData, itemEvent.share!!, itemEvent.title)
            }
            // The PDF page receives the tile and the event contents.
            PDF_EXTENSION -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    PdfRenderFragment.newInstance(itemEvent, content))
            }
            "File" -> consume { FileClickAction(itemEvent)() }
            "ExFile" -> consume {
                // ExFile tiles always open in WebFragment, without the call and class checks that
                // "Link" makes.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(WebFragment.newInstance(itemEvent))
            }
            FORM_EXTENSION -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
            }
            "Favs" -> consume {
                // "Favs" and "BookMark" follow the same steps, opening the favourites and bookmark
                // pages for the tile.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(FavFragment.newInstance(itemEvent))
            }
            "BookMark" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(BookFragment.newInstance(itemEvent))
            }
            "Link" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                // createTemplateApi rewrites eventData using the tile's serverId and the loaded
                // base profile before the URL is checked.
                itemEvent.eventData = createTemplateApi(itemEvent.eventData, itemEvent.serverId, "",
                    mainViewModel.baseProfile.value)
                // The check ignores case and looks for "videocall" first, then "virtualclass": a
                // URL ending in "/VirtualClass/join" opens VirtualClassFragment, and anything else
                // opens WebFragment.
                if (itemEvent.eventData.toLowerCase().contains("videocall")) {
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(WebRTCFragment.newInstance(itemEvent))
                } else if (itemEvent.eventData.toLowerCase().contains("virtualclass")) {
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(VirtualClassFragment.newInstance(itemEvent))
                } else {
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(WebFragment.newInstance(itemEvent))
                }
            }
            "RTC_Call" -> {
                // eventData is tried both as a chat member and as call data. Member fields fill
                // the extras first; call data whose receiverId is numeric overrides them and adds
                // the end-call date and time. With receiverId "57" it is used, with "abc" it is
                // ignored, and the call screen starts either way.
                val member = mainViewModel.validateJson(itemEvent.eventData, MChatMember::class.java)
                val data = mainViewModel.validateJson(itemEvent.eventData, WebRTCCallData::class.java)
                val intent = Intent(this, WebRTCCallActivity::class.java)
                if (member != null) {
                    intent.putExtra("senderId", "")
                    intent.putExtra("receiverId", member.id.toString())
                    intent.putExtra("fullName", member.firstName + " " + member.lastName)
                    intent.putExtra("profilePic", member.pic)
                }
                if (data != null) {
                    if (!data.receiverId.isNullOrEmpty() && data.receiverId?.toIntOrNull() != null) {
                        intent.putExtra("senderId", "")
                        intent.putExtra("receiverId", data.receiverId)
                        intent.putExtra("fullName", data.fullName.toString())
                        intent.putExtra("profilePic", data.profilePic)
                        intent.putExtra("endCallDate", data.endCallDate)
                        intent.putExtra("endCallTime", data.endCallTime)
                    }
                }
                startActivity(intent)
            }
            "GROUP_PROFILE" -> {
                // A fixed header title is used, and the history entry has no server id.
                setHeaderTitle("\u06af\u0631\u0648\u0647 \u0647\u0627")
                MApp.dataParser.pageHistory!!.add(createTileForHistory("\u06af\u0631\u0648\u0647 \u0647\u0627"))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(GroupProfileFragment.newInstance(frgManager!!))
            }
            "CALL_HISTORY_PROFILE" -> {
                // Same steps as the group profile branch, opening the call history page with
                // frgManager.
                setHeaderTitle("\u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u062a\u0645\u0627\u0633 \u0647\u0627")
                MApp.dataParser.pageHistory!!.add(createTileForHistory("\u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u062a\u0645\u0627\u0633 \u0647\u0627"))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(CallHistoryFragment.newInstance(frgManager!!))
            }
            "Gallery" -> consume {
                // eventData must be JSON for OnlineGalleryEventData; "TemplateGallery" parses the
                // same type before setting the header.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    OnlineGalleryFragment.newInstance(itemEvent,
                        Gson().fromJson(itemEvent.eventData, OnlineGalleryEventData::class.java)))
            }
            "TemplateGallery" -> {
                val data = Gson().fromJson(itemEvent.eventData.toString(), OnlineGalleryEventData::class.java)
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(OnlineGalleryFragment.newInstance(itemEvent, data))
            }
            "Feedback" -> consume {
                // The feedback page receives the tile and the event contents.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(FeedbackFragment.newInstance(itemEvent, content))
            }
            "Buy" -> consume {
                setHeaderTitle(itemEvent.title)
                // A price above 0 is passed as isBuy; the header changes but no history entry or
                // push happens, since the dialog does the rest.
                showBuyDialog(this@MainActivity, itemEvent.price > 0L,
                    itemEvent.serverId.toString(), itemEvent.price.toString())
            }
            "Forum" -> consume {
                // eventData must parse as an Int: "15" opens the forum with id "15", while "abc"
                // does nothing at all, not even the header change.
                val forumId = itemEvent.eventData.toIntOrNull()
                if (forumId != null) {
                    setHeaderTitle(itemEvent.title)
                    mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        DiscussFragment.newInstance(forumId.toString(), itemEvent.title))
                }
            }
            "Request" -> consume {
                // The result arrives through observeSendRequestStatus; JSON errors are only
                // printed.
                try {
                    val data = Gson().fromJson(itemEvent.eventData, RequestEventData::class.java)
                    mainViewModel.sendRequest(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "PainSendRequest" -> consume {
                // The loading overlay shown here is hidden in painSendRequest's callbacks, and
                // eventData is passed as the coach's mobile.
                showLoading(findViewById<View>(R.id.main_loading_view), findViewById<LottieAnimationView>(R.id.anim_loading))
                painSendRequest(itemEvent.eventData)
            }
            SHOW_BOOK_ICON -> consume {
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.VISIBLE
                // Content "fill" shows the filled icon; any other content shows the border icon.
                if (content == "fill") {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.VISIBLE
                }
            }
            HIDE_BOOK_ICON -> consume {
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE
            }
            SHOW_WIFI_SETTING -> consume {
                // Opens the system Wi-Fi settings by action name; the next branch opens data
                // roaming settings the same way.
                startActivity(Intent("android.settings.WIFI_SETTINGS"))
            }
            SHOW_MOBILE_SETTING -> consume {
                startActivity(Intent("android.settings.DATA_ROAMING_SETTINGS"))
            }
            "Surveys" -> {
                // The survey runs as a dialog on the activity's fragment manager and receives the
                // tile under "itemEvent".
                val fragment = SurveyFragment()
                val bundle = Bundle()
                bundle.putSerializable("itemEvent", itemEvent as Serializable)
                fragment.arguments = bundle
                fragment.show(supportFragmentManager, "")
            }
            "NativeForm" -> {
                // A null parse result skips the page entirely, and parse errors are only printed.
                try {
                    val data = Gson().fromJson(itemEvent.eventData, FormMakerEventData::class.java)
                    if (data != null) {
                        setHeaderTitle(itemEvent.title)
                        mainViewModel.pageId = itemEvent.serverId.toString()
                        MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                            FormMakerFragment.newInstance(data, itemEvent.bgCoverUrl))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "ChatMobile" -> {
                // getTileEventData yields the mobile number; a null or empty result does nothing.
                // title!! throws when the tile has no title, and the history entry uses -1 so
                // onBackPressed's page pop skips it.
                val mobile = mainViewModel.getTileEventData(itemEvent.eventData)
                if (!mobile.isNullOrEmpty()) {
                    val data = ChatCreationData()
                    data.lastName = itemEvent.title!!
                    // The user id is the mobile number without its first two characters
                    data.userId = mobile.drop(2).toInt()
                    data.mobile = mobile
                    data.chatType = ForumType.PRIVATE_MOBILE
                    setHeaderTitle(itemEvent.title)
                    MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title ?: "", -1))
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        MChatMessageFragment.newInstance(data, tile = itemEvent))
                }
            }
            "GroupChat" -> {
                // Group chats are pushed only when eventData parses into GroupChatEventData; its
                // groupChatId keys the chat.
                val eventData = itemEvent.eventData
                if (eventData != null) {
                    val groupChatEventData = Gson().fromJson(eventData, GroupChatEventData::class.java)
                    if (groupChatEventData != null) {
                        val data = ChatCreationData()
                        data.lastName = itemEvent.title!!
                        data.groupChatEventData = groupChatEventData
                        data.groupChatId = groupChatEventData.groupChatId
                        data.chatType = ForumType.GROUP
                        setHeaderTitle(itemEvent.title)
                        MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title ?: "", -1))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                            MChatMessageFragment.newInstance(data, tile = itemEvent))
                    }
                }
            }
            "InvokeChat" -> {
                // Opens the chat only when the current fragment's tag does not contain
                // "MChatMessageFragment", so a chat already on screen is not covered by another.
                val tag = mainViewModel.fragNavController!!.currentFrag?.tag
                if (tag != null) {
                    // Only open the chat when no chat screen is showing already
                    if (!tag.contains("MChatMessageFragment")) {
                        // content is the JSON of an MChatEntry. findValueBy(...)!! throws for an
                        // unknown chatType; group chats are keyed by groupChatId and all other
                        // types by the entry's id.
                        val entry = Gson().fromJson(content, MChatEntry::class.java)
                        val data = ChatCreationData()
                        data.lastName = entry.title!!
                        data.pic = entry.chatPic
                        data.chatType = ForumType.findValueBy(entry.chatType)!!
                        setHeaderTitle(entry.title)
                        if (data.chatType == ForumType.GROUP) {
                            data.groupChatId = entry.groupChatId
                        } else {
                            data.chatId = entry.id
                        }
                        MApp.dataParser.pageHistory!!.add(createTileForHistory(entry.title ?: "", -1))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(MChatMessageFragment.newInstance(data))
                    }
                }
            }
        }
        // Runs after every branch, including "Disabled", because the spacer depends on whatever
        // fragment is now on top.
        setActionBarState()
    }

    /*******************************************************************************/

    private fun observeMobileMemberExistanceCheck(mobile: String, itemEvent: TileAdapterModel) {
        // Hands the tile and mobile number to MobileMemberExistanceObserver for the view model's
        // mobileChatMember data.
        mainViewModel.mobileChatMember.observe(
            this, MobileMemberExistanceObserver(this, itemEvent, mobile)
        )
    }

    /******************************************************************************/

    private fun observeGroupChatId(itemEvent: TileAdapterModel, data: GroupChatEventData) {
        mainViewModel.groupChatId.observe(
            this, GroupChatIdObserver(this, itemEvent, data)
        )
    }

    /******************************************************************************/

    fun observeMinChatId(itemEvent: TileAdapterModel, userId: Int) {
        // Only the first non-null id is handled while mobileChatObserveActive is false; that first
        // pass sets the flag, builds a GetChatMessage with direction 1, and records the header,
        // pageId and history entry for the tile.
        mainViewModel.minChatId.observe(this, Observer { it ->
            if (!mobileChatObserveActive && it != null) {
                val minChatId = it.toInt()
                mobileChatObserveActive = true
                val message = GetChatMessage()
                message.id = minChatId
                message.direction = 1

                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(
                    createTileForHistory(
                        itemEvent.title,
                        itemEvent.serverId
                    )
                )
            }
        })
    }

    /******************************************************************************/

    private fun observeChatUserId() {
        var userId: Int? = null
        mainViewModel.userChatId.observe(this, UserChatIdObserver(userId))
    }

    /******************************************************************************/

    private fun observeCreateChat() {
        // Each of the three chat-creation results gets its own observer class that receives this
        // activity.
        val createChat = mainViewModel.createChat
        createChat.observe(this, CreateChatObserver(this))
        mainViewModel.createPrivateChat.observe(this, CreatePrivateChatObserver(this))
        mainViewModel.createGroupChat.observe(this, CreateGroupChatObserver(this))
    }

    /******************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushEvent(pushEvent: PushEvent) {
        // Push commands are matched by exact message text; unknown messages are ignored.
        val message = pushEvent.message
        val contents = pushEvent.contents
        if (message == "EditProfile") {
            consume {
                // The same literal is used as the history title and the header, and profileDetails
                // must already be set by initData.
                MApp.dataParser.pageHistory!!.add(createTileForHistory("ویرایش پروفایل"))
                setHeaderTitle("ویرایش پروفایل")
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    EditProfileFragment.newInstance(
                        profileDetails,
                        frgManager!!
                    )
                )
            }
        } else if (message == POP_FRAGMENT) {
            // Pops only the navigation stack, without touching pageHistory or pageId as a back
            // press does.
            consume { mainViewModel.fragNavController?.popFragment() }
        } else if (message == ON_BACK_PRESS) {
            // Runs the full back-press logic, including the video sheet and drawer checks.
            consume { onBackPressed() }
        } else if (message == "showMessage") {
            // contents!! throws if the push carried no text.
            consume { showMessage(this,null, contents!!,  MApp.applicationContext().getString(R.string.yes), null, null) }
        } else if (message == "splash") {
            // Starts WelcomeActivity without finishing this one, unlike "forceLogOut", which goes
            // through appForceLogOut.
            startActivity(Intent(this@MainActivity, WelcomeActivity::class.java))
        } else if (message == "forceLogOut") {
            appForceLogOut(this, WelcomeActivity())
        } else if (message == "SET_HEADER_TITLE") {
            // Sets the header text directly, so unlike setHeaderTitle it does not update
            // AppSchema.instance.headerTitle or fall back to the app name.
            val headerTitle = findViewById<MTextViewBold>(R.id.tv_main_header_title)
            headerTitle.text = contents
        } else if (message == "SET_SOFT_INPUT_ADJUST_NOTHING") {
            // Changes how the window reacts to the soft keyboard; the next branch switches it to
            // panning.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        } else if (message == "SET_SOFT_INPUT_ADJUST_PAN") {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else if (message == "HIDE_MAIN_ACTION_BAR") {
            // Hides both the toolbar and its spacer; "SHOW_MAIN_ACTION_BAR" brings back the
            // toolbar and recomputes the spacer through setActionBarState.
            val tb = findViewById<View>(R.id.toolbar_main)
            tb.visibility = View.GONE
            val spaceActionbar = findViewById<View>(R.id.v_actionbar_space)
            spaceActionbar.visibility = View.GONE
        } else if (message == "SHOW_MAIN_ACTION_BAR") {
            val tB = findViewById<View>(R.id.toolbar_main)
            tB.visibility = View.VISIBLE
            setActionBarState()
        } else if (message == "OPEN_DRAWER") {
            // Opens the drawer from the END edge, the same side used by the drawer icon.
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.openDrawer(Gravity.END)
        }
    }

    /******************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadAppEvent(appEvent: LoadAppEvent) {
        val message = appEvent.message
        val contents = appEvent.contents
        // An incoming message bounces the messenger icon and shows the dot, the same as an unread
        // count above zero; empty branches below ignore their messages.
        if (message == SignalMethods.RECEIVE_MESSAGE.value) {
            val messengerImg = findViewById<AppCompatImageView>(R.id.imv_main_messenger)
            YoYo.with(Techniques.Bounce).duration(500).playOn(messengerImg)
            val notifImage = findViewById<ImageView>(R.id.iv_messenger_notif)
            notifImage.visibility = View.VISIBLE
        } else if (message == "loadAppNetProblem") {
        } else if (message == "closeApp") {
            // finish() is overridden below to remove the task on API 21 and later.
            finish()
        } else if (message == "initProfileDetails") {
        } else if (message == "getZipData") {
            getZipWorkerData()
        } else if (message == "checkUpgrade") {
            checkAppUpgrade()
        } else if (message == "openPdfIntent") {
            // Null or empty contents are ignored; otherwise they are handed to
            // openPdfIntentAction.
            if (!contents.isNullOrEmpty()) {
                openPdfIntentAction(contents, this)
            }
        } else if (message == "SIGNAL_CONNECTED") {
            // These two messages are handled the same way in onSignalREvent, so either event type
            // updates the spinner.
            val signalProg = findViewById<ProgressBar>(R.id.pv_signal_loading)
            signalProg.visibility = View.GONE
        } else if (message == "SIGNAL_DISCONNECTED") {
            val signalProg = findViewById<ProgressBar>(R.id.pv_signal_loading)
            // The spinner shows only when settings are loaded and showSignalStatus is true.
            signalProg.visibility =
                if (appDetails.settings != null && appDetails.settings!!.showSignalStatus) View.VISIBLE else View.GONE
        } else if (message == "CLOSE_MUSIC_PLAYER") {
            // The transaction is committed only when a MusicPlayerFragment is found under
            // musicPlayerTag.
            val fragment = frgManager!!.findFragmentByTag(musicPlayerTag)
            val transaction = frgManager!!.beginTransaction()
            if (fragment is MusicPlayerFragment) {
                transaction.remove(fragment)
                transaction.commit()
            }
        } else if (message == "HIDE_HEADER_FULL_SCREEN") {
            // Hides the toolbar and zeroes rl_master's margins so content fills the screen; the
            // cast throws if rl_master's params are not MarginLayoutParams. "SHOW_HEADER" shows
            // the toolbar again and forces portrait but does not put the margins back.
            val tb = findViewById<View>(R.id.toolbar_main)
            tb.visibility = View.GONE
            val masterLayout = findViewById<RelativeLayout>(R.id.rl_master)
            val params = masterLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, 0, 0, 0)
            masterLayout.layoutParams = params
        } else if (message == "SHOW_HEADER") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val tb = findViewById<View>(R.id.toolbar_main)
            tb.visibility = View.VISIBLE
        } else if (message == "BACK_AND_PAYMENT") {
            // Two full back presses run before the URL in contents opens in Chrome; contents!!
            // throws when the event has no URL.
            onBackPressed()
            onBackPressed()
            openUrlInChrome(MApp.applicationContext(), contents!!)
        } else if (message == "SET_HEADER_ADD_HISTORY") {
            // Only fields marked @Expose are read from the JSON. The header, pageId and history
            // are updated, but nothing is pushed, so the sender is expected to show the page.
            val feed: TileAdapterModel = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                contents,
                TileAdapterModel::class.java
            )
            setHeaderTitle(feed.title)
            mainViewModel.pageId = feed.serverId.toString()
            MApp.dataParser.pageHistory!!.add(
                createTileForHistory(
                    feed.title,
                    feed.serverId
                )
            )
        } else if (message == "PLAY_BEFORE_VIDEO") {
            // Parsed the same way as above, then played through the pre-roll sheet.
            val feed: TileAdapterModel = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                contents,
                TileAdapterModel::class.java
            )
            runBeforeVideo(feed)
        }
    }

    /******************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignalREvent(signalREvent: SignalREvent) {
        // Only the two connection messages are acted on; every other SignalR message is ignored
        // here.
        val message = signalREvent.message
        val dataModel = signalREvent.dataModel

        when (message) {
            "SIGNAL_CONNECTED" -> {
                val signalProg = findViewById<ProgressBar>(R.id.pv_signal_loading)
                signalProg.visibility = View.GONE
            }
            "SIGNAL_DISCONNECTED" -> {
                val signalProg = findViewById<ProgressBar>(R.id.pv_signal_loading)
                signalProg.visibility =
                    if (appDetails.settings != null && appDetails.settings!!.showSignalStatus) View.VISIBLE else View.GONE
            }
        }
    }

    /******************************************************************************/

    private fun showRateDialog(itemEvent: TileAdapterModel) {
        // The rating target is eventData as an Int when it is non-empty and above 0, and otherwise
        // the tile's serverId: "88" gives 88, while "0" and "" give serverId. Non-numeric text
        // such as "x" makes toInt() throw. The id is wrapped in an IntRef for
        // MainActivityShowRateDialog.
        val serverId: Int
        serverId =
            if (itemEvent.eventData.isNotEmpty() && itemEvent.eventData.toInt() > 0) itemEvent.eventData.toInt() else itemEvent.serverId
        ratingDialog = DialogRatingBar(this, itemEvent.title, MainActivityShowRateDialog(this, kotlin.jvm.internal.Ref.IntRef().apply { element = serverId }))
        ratingDialog!!.showDialog()
    }

    /*******************************************************************************/


    fun loadMusicDetail(serverId: Int,url:String,
                        share:String?,title:String) {
        // Any running player fragment is stopped before a new MusicPlayerFragment replaces it
        // under musicPlayerTag, so the container holds at most one.
        val f = frgManager!!.findFragmentByTag(musicPlayerTag)
        if (f != null) {
            if (f is MusicPlayerFragment) {
                f.stopMusicPlayer()
            }
        }
        frgManager!!.beginTransaction().apply {
            replace(
                R.id.fl_music_player_cnt,
                MusicPlayerFragment.instance(serverId,url,title,share),
                musicPlayerTag
            )
            commit()
        }
    }

    /**
     * A non-zero tileId stores a MusicObserver and lastRunMusicId on the view model, asks SignalR
     * for the tile's info and observes getTileInfo for it. A new MediaPlayer is then assigned to
     * mediaPlayer and prepared asynchronously, with the spinner showing until onPrepared starts
     * playback. Social icons are hidden when tileLog is null, and an IOException from
     * setDataSource shows the server error dialog.
     */
    private fun initMusicPlayer(tileLog: FullTiles?,
                                musicFile:String,musicTitle:String,tileId: Int) {
        if (tileId!=0) {
            with(mainViewModel) {
                musicObserver = MusicObserver(this@MainActivity, tileId)
                lastRunMusicId = tileId
                SignalRWebSocket.instance(MApp.applicationContext())
                    .invokeMethod(SignalMethods.GET_TILE_INFO.value, tileId)
                getTileInfo(tileId).observe(
                    this@MainActivity,
                    musicObserver!!
                )
            }
        }

        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(musicFile)
            mediaPlayer?.prepareAsync()

            findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.GONE
            findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.VISIBLE
            isShow(true, findViewById<View>(R.id.view_audio_player))

            mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
                override fun onPrepared(mediaPlayer: MediaPlayer?) {
                    findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.GONE
                    findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.GONE

                    // The parameter shadows the field, so start() runs on the player passed in by
                    // the prepared callback.
                    mediaPlayer!!.start()
                    mRunnable.run()

                }
            })

            if (tileLog==null)
                findViewById<LinearLayout>(R.id.ll_audio_player_social_icons).visibility = View.GONE
            else
                findViewById<LinearLayout>(R.id.ll_audio_player_social_icons).visibility = View.VISIBLE

        } catch (e: IOException) {
            showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes), null, null)
        }
    }

    /**
     * Inflates view_pay and shows it in a bottom dialog whose positive text is the remaining
     * balance saved under REMAIN (0 if unset). The QR button closes the dialog and asks for the
     * camera; the buy button shows the loading overlay inside the dialog and calls buyTile; the
     * payment button closes it and opens a bank URL built from the base URL, the tile id and the
     * user's mobile number in Chrome. autoDismiss(false) keeps the dialog open until one of these
     * calls dismiss.
     */
    fun showBuyDialog(context: Context, isBuy: Boolean, tileId: String, price: String) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.view_pay, null)

        val buy        = view.findViewById<Button>(R.id.buy)
        val qrcode     = view.findViewById<Button>(R.id.qrcode)
        val tv_pay_desc= view.findViewById<JTextView>(R.id.tv_pay_desc)
        val ll_pay_opt = view.findViewById<LinearLayout>(R.id.ll_pay_opt)
        val anim_loading_pay = view.findViewById<View>(R.id.anim_loading_pay) as LottieAnimationView
        tv_pay_desc.setText(getString(R.string.pay_content)+price+getString(R.string.rial)+" "+getString(R.string.pay_opt_desc), true)
        val payment_port = view.findViewById<Button>(R.id.payment_port)

        val dialog = BottomDialog.Builder(context)
            .setContent(context.getString(R.string.login_permission_title))
            .setCustomView(view)
            .setPositiveText("${getString(R.string.pay_now)} ${MSharePk.getLong(this@MainActivity, REMAIN,0).toString()} ${getString(R.string.rial)}")
            .setNegativeText(context.getString(R.string.close))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.color_Text))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .autoDismiss(false)
            .setCancelable(true)
            .onNegative(MainActivityShowBuyDialog())
            .show()

        qrcode.setOnClickListener {
            dialog.dismiss()
            checkCameraPermission(tileId)
        }

        buy.setOnClickListener {
            showLoading(ll_pay_opt, anim_loading_pay)
            buyTile(tileId, dialog, ll_pay_opt, anim_loading_pay)
        }

        payment_port.setOnClickListener {
            dialog.dismiss()
            openUrlInChrome(this@MainActivity,ApiService.getBaseUrl()+"Bank/Req/"+tileId+"?mobile="+getMobile(this@MainActivity))
        }
    }

    /**
     * Asks for the camera; onFinish records pageId and an untitled history entry and then pushes
     * the QR page. A tileId that is not a number makes toInt() throw before the push, and the
     * empty catch drops the error.
     */
    private fun checkCameraPermission(tileId: String){
        val permissionItems = ArrayList<PermissionItem>()
        permissionItems.add(PermissionItem(Manifest.permission.CAMERA, getString(R.string.select_camera_msg), R.drawable.permission_ic_camera))
        MPermission.create(this@MainActivity).title(getString(R.string.login_permission_title))
            .permissions(permissionItems).msg(getString(R.string.camera_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onDeny(permission: String, position: Int) {}

                override fun onGuarantee(permission: String, position: Int) {}

                override fun onFinish() {
                    try {
                        mainViewModel.pageId = tileId
                        MApp.dataParser.pageHistory!!.add(createTileForHistory("",tileId.toInt()))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(QrCodeFragment.newInstance(tileId))
                    } catch (e: Exception) {
                    }
                }

                override fun onClose() {}
            })
    }

    /**
     * Posts the tile id as text/plain with the user-token parts. On STATUS_SUBMIT it saves the new
     * Remaining balance, passes the parsed Transactions to BuyTileResponse on the main thread,
     * sets pageId, pushes a fresh HomeFragment, hides the overlay and closes the dialog.
     * STATUS_ERROR toasts the message and closes the dialog; any other result leaves the dialog
     * open with its overlay. Parse errors are printed, and a network failure shows the server
     * error dialog.
     */
    private fun buyTile(TileId: String, dialog: BottomDialog, ll_pay_opt: LinearLayout, anim_loading_pay: LottieAnimationView) {
        try {
            val apiInterface = ApiService.getApiInterface()

            val parts = Utils.getInstance().getuserToken(getMobile(this@MainActivity), MApp.dataParser.getAppKey())

            val tileIdValue = RequestBody.create(MediaType.parse("text/plain"), TileId)
            apiInterface.buyContent(parts, tileIdValue).enqueue(object : Callback<JsonObject> {

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes), null, null)
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    try {
                        if (response.isSuccessful && response.body() != null) {
                            val rs = getStatus(response.body()!!)
                            when {
                                rs.result == STATUS_SUBMIT-> {
                                    MSharePk.putLong(this@MainActivity, REMAIN,response.body()!!.get("data").asJsonObject.get("Remaining").asLong)
                                    val myTransaction = Gson().fromJson(response.body()!!.get("data").asJsonObject.get("Transactions").asJsonArray, Array<Transactions>::class.java).toList()
                                    myTransaction.size
                                    GlobalScope.launch(context = Dispatchers.Main,block = BuyTileResponse(myTransaction))

                                    mainViewModel.pageId = TileId
                                    Toast.makeText(this@MainActivity,rs.msg,Toast.LENGTH_LONG).show()
                                    mainViewModel.fragNavController?.pushFragment(HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
                                    hideLoading(ll_pay_opt, anim_loading_pay)
                                    dialog.dismiss()
                                }
                                rs.result == STATUS_ERROR -> {
                                    Toast.makeText(this@MainActivity,rs.msg,Toast.LENGTH_LONG).show()
                                    dialog.dismiss()
                                }

                            }
                         }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })

        } catch (ex: Exception) {
        }
    }

 /*********************
  * *********painAndGain ekhtesas
  ******************/
 private fun painSendRequest(coachMobile: String) {
  // The request form holds the coach's mobile, the user's own mobile, today's date from
  // persianCurrentDate and the full name. It counts as done only when the response is successful,
  // parses to a status, and that status has result of at least 1; result 0 or an unparsed body
  // shows the failure dialog. Both callbacks hide the overlay shown by the "PainSendRequest"
  // branch.
  val map = mutableMapOf<String, String>()
  map["Coach"] = coachMobile
  map["Participant"] = getMobile()
  map["DateOfRequest"] = persianCurrentDate()
  map["FullName"] = "${profileDetails.fname} ${profileDetails.lname}"
  val call = ApiService.apiInterface.saveFormData(
   Utils.instance.getuserToken(getMobile(), DataParser.instance.getAppKey()),
   1303,
   map
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
    hideLoading(findViewById(R.id.main_loading_view),findViewById(R.id.anim_loading) )
    val jsonObject = response.body()
    val res = jsonObject?.let { getStatus(it) }
    if (!response.isSuccessful || res == null || res.result!! < 1) {
     showMessage(
      this@MainActivity,
      null,
      resources.getString(R.string.process_unsuccessful),
      getString(R.string.yes),
      null
     )

    } else {
     Toast.makeText(this@MainActivity, res.msg , Toast.LENGTH_LONG).show()
    }
   }

   override fun onFailure(call: Call<JsonObject>, t: Throwable) {
    hideLoading(findViewById(R.id.main_loading_view),findViewById(R.id.anim_loading) )
    showMessage(
     this@MainActivity,
     null,
     resources.getString(R.string.process_unsuccessful),
     getString(R.string.yes),
     null
    )
   }
  })
 }

 /**
  * The method name is built from the app key and eventData followed by type, so "abc" and "7" give
  * "abc7". A returned error is shown as is. Otherwise a non-empty "requests" array shows the
  * already-requested message and an empty one opens the fragment directly; data!! throws when the
  * result has no data.
  */
 private fun requestCheck(type: String, eventData: String) {
  val call: Call<JsonObject> = ApiService.apiInterface.getData(
   Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.getAppKey()),
   Utils.instance.getMethode(MApp.dataParser.getAppKey(), eventData + type)
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
    if (response?.isSuccessful == true) {
     if (response.body() != null) {
      val jsonObject = response.body()!!
      val res = Utils.getResultResponse(jsonObject)
      if (res.error != null) {
       showMessage(this@MainActivity, null, res.error, getString(R.string.yes))
      } else {
       val data = res.data
       val gson = Gson()
       val jsonArray = data!!.get("requests").asJsonArray
       val list = gson.fromJson(jsonArray, Array<RequestedCash>::class.java)
       if (list.isNotEmpty()) {
        showMessage(
         this@MainActivity,
         null,
         this@MainActivity.resources.getString(R.string.user_have_request),
         getString(R.string.yes)
        )
       } else {
        openDirectFragment(B2bFragment::class.java.name, null, false)
       }
      }
     }
    } else {
     showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes))

    }
   }

   override fun onFailure(call: Call<JsonObject?>?, t: Throwable) {
    showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes))
   }
  })
 }

 /*********************
  * *********getProfileFormId
  ******************/
 private fun insertProfileForm() {
  // Sends the full name to a fixed form id and stores the returned status result as painProfileId.
  // On a non-2xx response Retrofit's body() is null and the !! throws inside the callback; a
  // network failure is ignored.
  var gender = "مرد"
  var painAndGainProfile = PainProfile()
  GlobalScope.launch(Dispatchers.Main) {
   val form = mutableMapOf<String, String>()
   form["FullName"] = "${profileDetails.fname} ${profileDetails.lname}"
   val call = ApiService.apiInterface.saveFormData(
    Utils.instance.getuserToken(this@MainActivity.getMobile(), DataParser.instance.getAppKey()),
    1283,
    form
   )
   call.enqueue(object : Callback<JsonObject> {
    override fun onResponse(
     call: Call<JsonObject>,
     response: Response<JsonObject>
    ) {
     val jsonObject = response.body()!!
     val res = getStatus(jsonObject)
     AppSchema.instance.painProfileId = res.result!!.toInt()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
    }
   })
  }

 }

 /**
  * Updates the form row stored in painProfileId with the current full name; the outcome is
  * ignored.
  */
 private fun updateProfileForm() {
  val form = mutableMapOf<String, String>()
  form["FullName"] = "${profileDetails.fname} ${profileDetails.lname}"
  val call = ApiService.apiInterface.updateFormData(
   Utils.instance.getuserToken(getMobile(), DataParser.instance.getAppKey()),
   AppSchema.instance.painProfileId,
   form
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(
    call: Call<JsonObject>,
    response: Response<JsonObject>
   ) {
   }

   override fun onFailure(call: Call<JsonObject>, t: Throwable) {
   }
  })
 }

 /**
  * Looks up the user's form row by mobile number. No rows, or a first row with an empty id,
  * creates a new row through insertProfileForm; a first row with id "512" sets painProfileId to
  * 512 and updates that row instead. Unsuccessful responses and failures are ignored.
  */
 private fun getProfileFormInfo() {
  val map = mutableMapOf<String, String>()
  map["Value_1287"] = this.getMobile()
  val call: Call<JsonArray> =
   ApiService.apiInterface.getPainData("https://school-api.example/Api/Flow/mapProcess/249", map)
  call.enqueue(object : Callback<JsonArray> {
   override fun onResponse(
    call: Call<JsonArray>,
    response: Response<JsonArray>
   ) {
    if (response.isSuccessful) {
     val gson = Gson()
     val jsonArray = response.body()!!
     val list: Array<StudentProfile> =
      gson.fromJson(jsonArray.asJsonArray, Array<StudentProfile>::class.java)
     val result = list.toList()
     if (result.isNullOrEmpty()) {
      insertProfileForm()
     } else {

      if (result[0].id.isNullOrEmpty()) {
       insertProfileForm()
      } else {
       AppSchema.instance.painProfileId = result[0].id!!.toInt()
       updateProfileForm()
      }

     }
    }
   }

   override fun onFailure(call: Call<JsonArray>, t: Throwable) {
   }
  })
 }

 /**
  * Fetches the live tiles using eventData followed by serverId as the method. On first load it
  * adds page history, the converted live page and the tile, then pushes SimpleLiveFragment with
  * the newest live page. With isRefresh it only replaces the last live page. param_2 text longer
  * than three characters is loaded as the page background. Missing "data" or "param_2" throws
  * inside the try and is dropped, possibly after history has already changed.
  */
 private fun getLive(tile: TileAdapterModel, isRefresh: Boolean = false) {
  val call: Call<JsonObject> = ApiService.apiInterface.getData(
   Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.getAppKey()),
   Utils.instance.getMethode(MApp.dataParser.getAppKey(), tile.eventData + tile.serverId)
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
    if (response?.isSuccessful == true) {
     if (response.body() != null) {
      try {
       hideLoading(findViewById(R.id.main_loading_view),findViewById(R.id.anim_loading) )
       val gson = Gson()
       val jsonArray = response.body()!!.get("data").asJsonArray
       val fullTiles = gson.fromJson(jsonArray, Array<FullTiles>::class.java)
       val data = fullTiles.toMutableList()
       setHeaderTitle(tile.title)
       mainViewModel.pageId = tile.serverId.toString()
       if (!isRefresh) {
        MApp.dataParser.pageHistory!!.add(tile.title.createTileForHistory(tile.serverId))
        MApp.dataParser.liveHistory!!.add(convertTilesToPageAdp(data, tile))
        MApp.dataParser.currentLiveDat!!.add(tile)
        mainViewModel.fragNavController?.pushFragmentSaveCurrent(SimpleLiveFragment.newInstance(MApp.dataParser.liveHistory!!.last()))
       } else {
        val model = MApp.dataParser.liveHistory!![MApp.dataParser.liveHistory!!.lastIndex]
        MApp.dataParser.liveHistory!!.remove(model)
        MApp.dataParser.liveHistory!!.add(convertTilesToPageAdp(data, tile))
       }
       val param2 = response.body()!!.get("param_2").asString
       if (param2.length > 3) {
        Glide.with(MApp.applicationContext()).load(response.body()!!.get("param_2").asString)
         .into(findViewById<ImageView>(R.id.live_img_bg_page))
       }
      } catch (e: Exception) {
      }

     }
    }
   }

   override fun onFailure(call: Call<JsonObject?>?, t: Throwable) {
    showMessage(
     this@MainActivity,
     null,
     getString(R.string.server_error),
     getString(R.string.yes),
     null,
     null
    )
   }
  })
 }

 /***********************
  * Check And Set Bookmark
  ***************************************************/
 private fun setBookmarkState(context: Context, bookState: Boolean) {
  // The toast appears right away, before the server answers, and is shown even if the request
  // later fails. The request sends the current pageId with the flipped state, so bookState true
  // sends "false" and shows the removal toast. The local bookmark is updated only after a
  // successful response, and failures are ignored.
  Log.d("bookState", bookState.toString())
  GlobalScope.launch(Dispatchers.Main) {
   Toast.makeText(
    this@MainActivity,
    getString(if (bookState) R.string.bookmark_delete else R.string.bookmark_add),
    Toast.LENGTH_LONG
   ).show()
  }
  // The request sends the toggled state (!bookState) for the current page
  GlobalScope.launch(Dispatchers.IO) {
   val service = ApiService.apiInterface
   val map = Utils.instance.getuserToken(context.getMobile(), MApp.dataParser.getAppKey())
   val call: Call<ResponseBody> = service.setBookMark(
    map,
    RequestBody.create(
     MediaType.parse("text/plain"),
     mainViewModel.pageId
    ), RequestBody.create(MediaType.parse("text/plain"), (!bookState).toString())
   )
   call.enqueue(object : Callback<ResponseBody> {
    override fun onResponse(
     call: Call<ResponseBody>,
     response: Response<ResponseBody>
    ) {
     // the server took the toggle: the local bookmark follows it
     if (response.isSuccessful) {
      GlobalScope.launch(Dispatchers.IO) { MainActivitySetBookmarkState(this@MainActivity, bookState).updateBookmarkState() }
     }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    }
   })
  }

 }

    /**
     * Posts to the UI thread, so Retrofit and coroutine callbacks can call it. A non-empty title
     * is also stored in AppSchema.instance.headerTitle; null or "" shows the app name and leaves
     * the stored title unchanged.
     */
    internal fun setHeaderTitle(title : String?="") {
        runOnUiThread {
            if (!title.isNullOrEmpty()) {
                val tvMainHeaderTitle=findViewById<MTextViewBold>(R.id.tv_main_header_title)
                tvMainHeaderTitle.text = title
                AppSchema.instance.headerTitle = title
            } else {
                    findViewById<MTextViewBold>(R.id.tv_main_header_title).text = getString(R.string.app_name)
            }
        }
    }

    override fun finish() {
        // On API 21 and later finishAndRemoveTask also removes the task from the recent apps list;
        // older versions just finish.
        if (Build.VERSION.SDK_INT >= 21) {
            super.finishAndRemoveTask()
        } else {
            super.finish()
        }
    }

    /**
     * These navigation overrides all forward to the controller; with a null controller the call
     * does nothing.
     */
    override fun pushFragmentSaveCurrent(fragment: Fragment, transactionOptions: FragNavTransactionOptions?) {
        mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment, transactionOptions)
    }

    override fun pushFragment(fragment: Fragment) {
        mainViewModel.fragNavController?.pushFragment(fragment)
    }

    override fun popFragment(transactionOptions: FragNavTransactionOptions?) {
        mainViewModel.fragNavController?.popFragment(transactionOptions)
    }

    override fun setActiveFragmentName() {
        // Empty fragment stacks recreate the activity so initData builds a new root; otherwise the
        // current tag is posted as the active fragment name.
        if (mainViewModel.fragNavController?.isFragmentStacksEmpty()== true) {
            recreate()
            return
        }
        mainViewModel.fragNavController?.currentFrag?.tag?.let {
            mainViewModel. activeFragmentName.postValue(it)
        }
    }

    override fun getCurrentFragmentName(): String {
        // Same recreate rule as above, returning "" in that case and when the current fragment has
        // no tag.
        if (mainViewModel.fragNavController?.isFragmentStacksEmpty()== true) {
            recreate()
            return ""
        }
        return mainViewModel.fragNavController?.currentFrag?.tag ?:""
    }

    override fun dialogPushFragment(fragment: Fragment?) {
        // A null fragment makes fragment!! throw; the save-current variant below behaves the same
        // way.
        mainViewModel.fragNavController?.pushFragment(fragment!!)
    }

    override fun dialogPushFragmentSaveCurrent(fragment: Fragment?) {
        mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment!!)
    }

    override fun dialogPopFragment() {
        mainViewModel.fragNavController?.popFragment()
    }

    private fun addPageHistory() {

    }

    //region                   /**   Video Player */
    private fun checkPermission(type: String, item: TileAdapterModel) {
        // The VIDEO_PLAYER type asks only for storage; any other type asks for storage, camera and
        // audio, each with the same message and storage icon. In onFinish a video tile whose
        // eventData contains "landscape" switches to landscape; an empty FILE_NAME value from
        // eventData shows the "video not ready" message, and otherwise a VideoFragment is pushed.
        // Other types show the file dialog, and dialog!! throws if it was never set.
        val permissions: ArrayList<PermissionItem> = ArrayList<PermissionItem>()
        if (type== VIDEO_PLAYER) {
            permissions.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
        } else {
            permissions.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
            permissions.add(
                PermissionItem(
                    Manifest.permission.CAMERA, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
            permissions.add(
                PermissionItem(
                    Manifest.permission.RECORD_AUDIO, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
        }
        val permission: MPermission =
            MPermission.create(MApp.applicationContext())
                .title(getString(R.string.login_permission_title))
                .permissions(permissions)
                .msg(getString(R.string.select_file_permission_msg))
                .animStyle(R.style.PermissionAnimFade)
        permission.checkMutiPermission(object : PermissionCallback {

            override fun onGuarantee(permission: String, position: Int) {
            }

            override fun onFinish() {
                if (type== VIDEO_PLAYER) {
                    if ((item.eventData as CharSequence).contains("landscape")) {
                        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    val getDataFromString = getDataFromString(item.eventData!!, FILE_NAME)
                    if (getDataFromString.isEmpty() || getDataFromString=="") {
                        Utils().showMessage(MApp.applicationContext(), getString(R.string.video_not_ready), "", getString(R.string.ok))
                    } else {
                        val bundle = Bundle()
                        bundle.putSerializable("tileData", item)
                        val videoFragment = VideoFragment()
                        videoFragment.arguments = bundle
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(videoFragment)

                    }
                } else {
                    dialog!!.showDialog()
                }
            }

            override fun onDeny(permission: String, position: Int) {

            }

            override fun onClose() {
            }
        })

    }

    //endregion
    //region                   /**   Voice Record */
    private fun checkAudioPermission() {
        // Asks only for RECORD_AUDIO and shows the file dialog in onFinish; dialog!! throws if it
        // was never set.
        val permissions: ArrayList<PermissionItem> = ArrayList<PermissionItem>()

        permissions.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString (R.string.select_file_msg), R.drawable.permission_ic_storage)
        )
        val permission: MPermission =
            MPermission.create(MApp.applicationContext())
                .title(getString(R.string.select_Record_msg))
                .permissions(permissions)
                .msg(getString(R.string.camera_permission_Record))
                .animStyle(R.style.PermissionAnimFade)
        permission.checkMutiPermission(object : PermissionCallback {

            override fun onGuarantee(permission: String, position: Int) {
            }

            override fun onFinish() {
          dialog!!.showDialog()
            }

            override fun onDeny(permission: String, position: Int) {

            }

            override fun onClose() {

            }
        })

    }
}
