package org.welvoria.school.mvvm.ui.activity.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.GsonBuilder
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.appForceLogOut
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.openUrlInChrome
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.utils.DialogRatingBar
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.controller.utils.openPdfIntentAction
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventBus.SignalREvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.constants.ON_BACK_PRESS
import org.welvoria.school.mvvm.data.models.constants.POP_FRAGMENT
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeActivity
import org.welvoria.school.mvvm.ui.fragment.musicplayer.MusicPlayerFragment
import org.welvoria.school.mvvm.ui.fragment.profile.EditProfileFragment
import org.welvoria.school.mvvm.util.viewUtils.MTextViewBold
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation,
    BaseBottomDialogFragment.FragmentNavigation {
    lateinit var appDetails: AppDetails
    private var frgManager: FragmentManager? = null
    /**
     * While true, observeMinChatId ignores new values.
     */
    var mobileChatObserveActive = false
    private var ratingDialog: DialogRatingBar? = null
    /**
     * Tag used by CLOSE_MUSIC_PLAYER to find the player fragment; it starts empty.
     */
    private var musicPlayerTag = ""

    /******************************************************************************/

    companion object {
        fun applicationContext(): MainActivity {
            // Throws NullPointerException when instance is null.
            return instance!!
        }
    }

    /*******************************************************************************/

    private fun observeMobileMemberExistanceCheck(mobile: String, itemEvent: TileAdapterModel) {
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
        mainViewModel.minChatId.observe(this, Observer { it ->
            if (!mobileChatObserveActive && it != null) {
                // The flag is set before anything else, so while it stays true later emissions of
                // minChatId skip this block entirely.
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
        val createChat = mainViewModel.getCreateChat()
        createChat.observe(this, CreateChatObserver(this))
        mainViewModel.createPrivateChat.observe(this, CreatePrivateChatObserver(this))
        mainViewModel.createGroupChat.observe(this, CreateGroupChatObserver(this))
    }

    /******************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushEvent(pushEvent: PushEvent) {
        val message = pushEvent.message
        val contents = pushEvent.contents
        if (message == "EditProfile") {
            consume {
                MApp.dataParser.pageHistory!!.add(createTileForHistory("ویرایش پروفایل"))
                setHeaderTitle("ویرایش پروفایل")
                // With no nav controller the push is skipped, but the history entry and header
                // title above are still applied. frgManager!! throws if the manager was never set.
                mainViewModel.getFragNavController()?.pushFragmentSaveCurrent(
                    EditProfileFragment.newInstance(
                        profileDetails,
                        frgManager!!
                    )
                )
            }
        } else if (message == POP_FRAGMENT) {
            consume { mainViewModel.getFragNavController()?.popFragment() }
        } else if (message == ON_BACK_PRESS) {
            consume { onBackPressed() }
        } else if (message == "showMessage") {
            // contents!! throws when a showMessage event arrives without text.
            consume { showMessage(this,null, contents!!,  MApp.applicationContext().getString(R.string.yes), null, null) }
        } else if (message == "splash") {
            startActivity(Intent(this@MainActivity, WelcomeActivity::class.java))
        } else if (message == "forceLogOut") {
            appForceLogOut(this, WelcomeActivity())
        } else if (message == "SET_HEADER_TITLE") {
            val headerTitle = findViewById<MTextViewBold>(R.id.tv_main_header_title)
            headerTitle.text = contents
        } else if (message == "SET_SOFT_INPUT_ADJUST_NOTHING") {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        } else if (message == "SET_SOFT_INPUT_ADJUST_PAN") {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else if (message == "HIDE_MAIN_ACTION_BAR") {
            val tb = findViewById<View>(R.id.toolbar_main)
            // The toolbar and its spacer are hidden together so no empty gap is left above the
            // content.
            tb.visibility = View.GONE
            val spaceActionbar = findViewById<View>(R.id.v_actionbar_space)
            spaceActionbar.visibility = View.GONE
        } else if (message == "SHOW_MAIN_ACTION_BAR") {
            val tB = findViewById<View>(R.id.toolbar_main)
            tB.visibility = View.VISIBLE
            // Only the toolbar is made visible here; the spacer is left to setActionBarState.
            setActionBarState()
        } else if (message == "OPEN_DRAWER") {
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            // The drawer opens from the end side, which is the left edge in right-to-left layouts.
            drawer.openDrawer(Gravity.END)
        }
    }

    /******************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadAppEvent(appEvent: LoadAppEvent) {
        val message = appEvent.message
        val contents = appEvent.contents
        if (message == SignalMethods.RECEIVE_MESSAGE.value) {
            val messengerImg = findViewById<AppCompatImageView>(R.id.imv_main_messenger)
            // Bounces the messenger icon for 500 ms and shows its unread badge.
            YoYo.with(Techniques.Bounce).duration(500).playOn(messengerImg)
            val notifImage = findViewById<ImageView>(R.id.iv_messenger_notif)
            notifImage.visibility = View.VISIBLE
        } else if (message == "loadAppNetProblem") {
        } else if (message == "closeApp") {
            finish()
        } else if (message == "initProfileDetails") {
        } else if (message == "getZipData") {
            getZipWorkerData()
        } else if (message == "checkUpgrade") {
            checkAppUpgrade()
        } else if (message == "openPdfIntent") {
            // Null or empty contents are ignored and no viewer is opened.
            if (!contents.isNullOrEmpty()) {
                openPdfIntentAction(contents, this)
            }
        } else if (message == "SIGNAL_CONNECTED") {
            val signalProg = findViewById<ProgressBar>(R.id.pv_signal_loading)
            signalProg.visibility = View.GONE
        } else if (message == "SIGNAL_DISCONNECTED") {
            val signalProg = findViewById<ProgressBar>(R.id.pv_signal_loading)
            // The indicator shows only when settings exist and showSignalStatus is true; null
            // settings hide it. Reading appDetails before it is assigned throws
            // UninitializedPropertyAccessException.
            signalProg.visibility =
                if (appDetails.settings != null && appDetails.settings!!.showSignalStatus) View.VISIBLE else View.GONE
        } else if (message == "CLOSE_MUSIC_PLAYER") {
            // The removal is committed only when the tagged fragment is a MusicPlayerFragment;
            // with the initial empty tag or any other fragment, nothing is committed.
            val fragment = frgManager!!.findFragmentByTag(musicPlayerTag)
            val transaction = frgManager!!.beginTransaction()
            if (fragment is MusicPlayerFragment) {
                transaction.remove(fragment)
                transaction.commit()
            }
        } else if (message == "HIDE_HEADER_FULL_SCREEN") {
            val tb = findViewById<View>(R.id.toolbar_main)
            tb.visibility = View.GONE
            val masterLayout = findViewById<RelativeLayout>(R.id.rl_master)
            // The cast requires rl_master's parent to supply MarginLayoutParams; all four margins
            // become 0 so the content fills the screen.
            val params = masterLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, 0, 0, 0)
            masterLayout.layoutParams = params
        } else if (message == "SHOW_HEADER") {
            // Showing the header also locks the screen to portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val tb = findViewById<View>(R.id.toolbar_main)
            tb.visibility = View.VISIBLE
        } else if (message == "BACK_AND_PAYMENT") {
            // Both back steps run before the browser opens, so the two screens are already popped
            // when the payment page shows. contents!! throws if the event carries no URL.
            onBackPressed()
            // The second call pops a second level; one call would leave the previous screen on
            // top.
            onBackPressed()
            openUrlInChrome(MApp.applicationContext(), contents!!)
        } else if (message == "SET_HEADER_ADD_HISTORY") {
            // Only fields marked @Expose are read from the JSON; all other fields of
            // TileAdapterModel keep their defaults.
            val feed: TileAdapterModel = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                contents,
                TileAdapterModel::class.java
            )
            // Same order as in observeMinChatId: header, then pageId, then the history entry.
            setHeaderTitle(feed.title)
            mainViewModel.pageId = feed.serverId.toString()
            MApp.dataParser.pageHistory!!.add(
                createTileForHistory(
                    feed.title,
                    feed.serverId
                )
            )
        } else if (message == "PLAY_BEFORE_VIDEO") {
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
        val message = signalREvent.message
        val dataModel = signalREvent.dataModel

        // Same handling as the SIGNAL_* branches of loadAppEvent, so either event type toggles the
        // signal indicator.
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
        val serverId: Int
        // A positive numeric eventData wins over serverId; for example "42" gives 42, while "" or
        // "0" falls back to serverId. A non-numeric, non-empty eventData makes toInt() throw
        // NumberFormatException.
        serverId =
            if (itemEvent.eventData.isNotEmpty() && itemEvent.eventData.toInt() > 0) itemEvent.eventData.toInt() else itemEvent.serverId
        ratingDialog = DialogRatingBar(this, itemEvent.title, ShowRateDialogListener(this, serverId))
        ratingDialog!!.showDialog()
    }

    /*******************************************************************************/

}
