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

class MainActivity : AppCompatActivity()
    , BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation{
    private lateinit var profileDetails: Profile
    private lateinit var appDetails: AppDetails
    lateinit var videoBottomSheet: BottomSheetBehavior<View>
    private var doubleBackToExitPressedOnce = false
    private var beforeVideoFrgTrans: FragmentTransaction? = null
    private var dialog: DialogSelectedFile? = null
    private var ratingDialog: DialogRatingBar? = null
    private var exif: ExifInterface? = null
    private var selectedUri: Uri? = null
    private var fileName: File? = null
    private var frgManager: FragmentManager? = null
    private var voice: Voice? = null
    private var videoCanClose = false
    private var groupChatObserveActive = false
    private var mobileChatObserveActive = false
    private var observeMobileMemberExistanceCheckActive = false
    /**
     * Built lazily on first access. It throws if MApp has no database at that moment.
     */
    val mainViewModel: MainViewModel by viewModels {
        BaseViewModelFactoryByState(MApp.applicationContext() as Application,
            MainRepository(MApp.getDatabase()!!), owner = this)
    }
    /**
     * Runs on each tick. While the app is in the "startingApp" state, or no global messages are
     * stored, it does the startup work and then moves the state to "onGoingApp". Otherwise it
     * decodes the pending app message and switches to "onGoingApp" only when the decoded message
     * says so.
     */
    private val mRunnable = object : Runnable {
        override fun run() {
            mainViewModel.getAppMessages()
            if (mainViewModel.appLivedata_String.value.equals("startingApp", true) ||
                MApp.getContext().getGlobalMessages().isNullOrEmpty()) {
                if (AppSchema.getInstance().getIsOnline()) {
                    mainViewModel.getSignalData()
                    mainViewModel.getSendRequestCount()
                } else {
                    // When offline, the floating menu starts alone in the offline state only if no
                    // send requests are queued. Otherwise the queued list restores both the count
                    // and the list in the view model.
                    if (tinyDB.getList<SendRequestTileDetails>(SEND_REQUEST_LIST).isNullOrEmpty())
                        LinearFloatingMenu.instance(this@MainActivity,
                            appDetails.appLogo,AppSchema.getInstance().getSendRequestCount(),
                            appDetails.appColor,"badmoon","badmoon","badmoon","badmoon", member = OnlineStatus.OFFLINE).startAlone()
                    else {
                        mainViewModel.setIsNetworkConnected(AppStatuses.SEND_REQUEST)
                        AppSchema.getInstance().setSendRequestCount(tinyDB.getList<SendRequestTileDetails>(SEND_REQUEST_LIST).size)
                        mainViewModel.setSendRequestList(tinyDB.getList<SendRequestTileDetails>(SEND_REQUEST_LIST))
                    }
                }
                mainViewModel.setAppLivedata_String("onGoingApp")
            } else {
                mainViewModel.appMessage = mainViewModel.decodeFireBaseMessageString(mainViewModel.appMessage,this@MainActivity)
                if (mainViewModel.decodeFireBaseMessageBoolean(mainViewModel.appMessage)) {
                    mainViewModel.appLivedata_String.value = "onGoingApp"
                }
            }
        }
    }
    //VARIABLES  START////////
    private var token = ""
    private var drawerList: MutableList<Drawer> = ArrayList()
    private var adapter = MoreAdapter()
    private var searchAdapter = MoreAdapter()
    /**
     * A Handler built with no looper binds to the thread creating the activity, which is the main
     * thread.
     */
    private val mHandler = Handler()
    lateinit var mediaPlayer: MediaPlayer
    private var profilePhoto = ""
    private var beforeVideoTag = "before_video_frag"
    private var toolBarColor = ""
    private var nativePages = listOf("Bmr", "Bmi", "Program", "Consultation", "Management", "Member")
    /**
     * Shows the internet error dialog; its confirm action does nothing.
     */
    private var netRunnableMsg: Runnable = Runnable {
        showMessage(this, null, getString(R.string.internet_error), getString(R.string.try_again),
            getString(R.string.diconfirm), {})
    }

   /////LISTENERS START /////////

    private val drawerClickListener = DrawerClickListener(this)
    ////LISTENERS END ///////////
    private var musicPlayerTag = "musicPlayerTag"
    companion object {
        private var instance: MainActivity? = null
        /**
         * Throws until onCreate has assigned instance, so nothing may call this before then.
         */
        fun applicationContext(): MainActivity {
            return instance!!
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bundle = intent.extras
        MApp.applicationContext().getGlobalData()
        mainViewModel.setFragNavController(supportFragmentManager, R.id.container)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        //we need to load info once at first
        mainViewModel.getBaseProfile()
        mainViewModel.getBaseSettings()
        mainViewModel.getBaseProfileSettings()
        mainViewModel.getBarColor()
        // Extras are optional. A missing roomName stays null, and a missing chatEntry leaves
        // extraDataChatEntry null.
        if(bundle!=null) {
                mainViewModel.roomName = bundle.getString("roomName",null)
            mainViewModel.extraDataChatEntry = bundle.getParcelable("chatEntry")
        }
        
        getStatusBarHeight()
        InComingCallListener.instance().registerPhoneListener(this@MainActivity)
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
        AppSchema.getInstance().setActivityContext(this)
        AppSchema.getInstance().setCURRENT_POSITION(0)
        AppSchema.getInstance().setPREV_POSITION(0)
        // Assigned after every observer is registered, so a callback that fires during
        // registration cannot reach this activity through applicationContext().
        instance = this
        profilePhoto = MSharePk.getString(this, "Pic", "")!!
        // get token always
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // On failure the token stays empty and setFireBaseId is not called.
                        return@OnCompleteListener
                    }
                    token = task.getResult()
                    setFireBaseId()
                })

        loadApp(savedInstanceState)
        imv_main_drawer.setOnClickListener {
            drawer_layout.openDrawer(GravityCompat.END)
        }

        imv_main_messenger.setOnClickListener {
            // Stops a second chat entry fragment from being pushed over one that is already
            // showing.
            if(!mainViewModel.fragNavController?.currentFrag!!.tag!!.contains("MChatEntryFragment")) {
                iv_messenger_notif.visibility = View.GONE
                setHeaderTitle(getString(R.string.chatEntryTitle))
                MApp.getDataParser().pageHistory!!.add(createTileForHistory(getString(R.string.chatEntryTitle)))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(MChatEntryFragment())
                setActionBarState()
            }
        }
        // videoBottomSheet is lateinit; reading it before this line throws.
        videoBottomSheet= BottomSheetBehavior.from(bottom_sheet_video)
        frgManager = supportFragmentManager
        //ready tiles for shortcut
        readyShortcutTiles(true)
        //save Log
        initSendLogWorker(0, LogType.Action, LogPosition.LoadApp)
        getZipWorkerData()

    }
    /**
     * Each pending entry is keyed by appuserId when it has no mobile. Otherwise the key is the
     * mobile with its first two characters dropped, e.g. "ab12345" gives 12345. toInt throws if
     * the remainder is not all digits or exceeds Int range. Pending messages are sent once, after
     * every row is updated.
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
    private fun observeDeletedChats() {
        mainViewModel.deletedChats.observe(this) { list ->
            if (!list.isNullOrEmpty()){
                mainViewModel.deletePendingRemovedChats(list)
            }
        }
    }

    /**
     * Runs only for package names containing "PainAndGain".
     */
    private fun getZipWorkerData() {
        if(packageName.contains("PainAndGain")) {
            GetDataManager(this, Food()).getData(1271)
            GetDataManager(this, FoodUnit()).getData(1276)
            GetDataManager(this, Exercise()).getData(1284)
            // Statuses are keyed by the toString of fresh instances, so they match other lookups
            // only if those classes give the same string for every instance.
            AppSchema.getInstance().getGetZipDataStatus()
                .put(Food().toString(), TaskStatus.RUNNING.name)
            AppSchema.getInstance().getGetZipDataStatus()
                .put(FoodUnit().toString(), TaskStatus.RUNNING.name)
            AppSchema.getInstance().getGetZipDataStatus()
                .put(Exercise().toString(), TaskStatus.RUNNING.name)
            // Posted after the statuses are set, so listeners reading them see RUNNING.
            EventBus.getDefault().post(GenericEvent("reloadData"))//this is to fragment data
        }
    }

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
                    // An error starts a new fetch, whose result comes back through this same
                    // observer.
                    getAllChats()
                }
                is Resource.Loading -> {
                }
            }
        }
    }

    private fun getAllChats() {
        mainViewModel.getAllChats()
    }

    private fun observeUnReadMessage() {
        mainViewModel.unreadMessageCount.observe(this) {
            // A null or zero count hides the badge. A positive count shows it and bounces the icon
            // for 500 ms.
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


}
