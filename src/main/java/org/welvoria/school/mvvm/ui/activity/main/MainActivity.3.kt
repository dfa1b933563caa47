package org.welvoria.school.mvvm.ui.activity.main

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import java.util.Locale
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.SearchViewUtils
import org.welvoria.school.controller.extention.getVersionName
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.StatusBarUtil
import org.welvoria.school.mvvm.util.viewUtils.MTextViewBold
import org.greenrobot.eventbus.EventBus

/**
 * Hosts the fragment navigation stack, the toolbar search and the video bottom sheet.
 */
class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation {
    private var beforeVideoTag: String? = null
    private var frgManager: FragmentManager? = null
    var profileDetails: Profile? = null
    lateinit var searchAdapter: MoreAdapter
    lateinit var videoBottomSheet: BottomSheetBehavior<View>
    private var videoCanClose = false


    /**
     * Applies theme settings, builds the home fragment stack, forwards pending call or chat
     * intents as events, and wires the video sheet and toolbar listeners.
     */
    private fun initData(appDetails: AppDetails, profile: Profile, settings: Settings, savedInstanceState: Bundle?) {
        //set the theme and bar content
        initActionBar(settings)

        AppSchema.getInstance().setToolbarBackground(settings.barColor.toString())
        AppSchema.getInstance().setThemeBackground(settings.barColor.toString())

        // Falls back to white when the font colour is null, empty or has no '#'.
        val titleVal = settings.toolbarFontColor?.takeIf { it.isNotEmpty() && it.contains("#") } ?: "#ffffff"
        findViewById<MTextViewBold>(R.id.tv_main_header_title).setTextColor(Color.parseColor(titleVal))

        val descVal = settings.toolbarFontColor?.takeIf { it.isNotEmpty() && it.contains("#") } ?: "#ffffff"
        findViewById<AppCompatTextView>(R.id.tv_bottom_desc).setTextColor(Color.parseColor(descVal))

        findViewById<AppCompatTextView>(R.id.tv_bottom_ver).text = "${this.resources.getString(R.string.app_name)} (${getVersionName()})"

        //prepare the fragment and the home
        run {
            //set the default fragment
            val appData = getMainViewModel().baseSettings.value!!
            val fragments = listOf(HomeFragment.newInstance(appData))

            val fragNavController = getMainViewModel().getFragNavController()
            fragNavController?.setRootFragments(fragments)
            fragNavController?.defaultTransactionOptions =
                FragNavTransactionOptions.newBuilder().customAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right
                ).build()
        }

        profileDetails = profile

        // Runs after the root fragments and default animations are set, so the first transaction
        // uses them; savedInstanceState lets the controller restore its stack.
        getMainViewModel().getFragNavController()?.initialize(
            AppSchema.getInstance().indexHome,
            savedInstanceState
        )


        //check if we need to open a video call
        if (getMainViewModel().getRoomName() != null) {
            val tileModel = TileAdapterModel()
            val chatModel = MChatMember(
                intent.extras!!.getString("", "").toIntOrNull() ?: 0,
                intent.extras!!.getString("fullName", ""),
                "",
                intent.extras!!.getString("pic", ""),
                false
            )
            // The call tile carries the member as JSON in eventData and the room name in tags.
            tileModel.eventData = Gson().toJson(chatModel)
            tileModel.event = "RTC_Call"
            tileModel.tags = getMainViewModel().getRoomName()
            EventBus.getDefault().post(
                Event(
                    "RTC_Call",
                    tileModel
                )
            )
        }

        //check if we need to open a chat
        if (getMainViewModel().getExtraDataChatEntry() != null) {
            val xChatEntry = getMainViewModel().getExtraDataChatEntry()

            EventBus.getDefault().post(
                Event(
                    "InvokeChat",
                    Gson().toJson(xChatEntry)
                )
            )
        }

        videoBottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // onSlide offsets run from -1 (hidden) through 0 (collapsed) to 1 (expanded), so
                // this flag is true once the sheet has been dragged at least halfway from
                // collapsed toward hidden.
                videoCanClose = slideOffset <= -0.5f
                // At -1 the sheet is fully hidden: restore portrait, collapse with zero peek
                // height so it cannot reappear, stop and remove the video, then hide the
                // container.
                if (slideOffset <= -1.0f) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    videoBottomSheet.peekHeight = 0
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The same teardown as onSlide, but only when the sheet settles collapsed after
                // being dragged past the halfway mark; a normal collapse keeps the video.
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
            setBookmarkState(this, true)
        }
        findViewById<AppCompatImageView>(R.id.imv_main_book_border).setOnClickListener {
            setBookmarkState(this, false)
        }

        findViewById<AppCompatImageView>(R.id.imv_main_search).setOnClickListener {
            // Clears earlier results before toggling the search toolbar; the back button repeats
            // this so both close paths leave an empty list.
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
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(SearchTextWatcher(this))

    }

//initialise the bar menus
    private fun initActionBar(settings: Settings) {
        // A null, empty or "trans" bar colour gives a black status bar and the glass_shadow
        // toolbar background.
        if (settings.barColor.isNullOrEmpty()) {
            StatusBarUtil.setColor(this, Color.parseColor("#000000"), 20)
            findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(ContextCompat.getColor(this, R.color.glass_shadow))
        } else {
            if (settings!!?.barColor!!.contains("trans")) {
                StatusBarUtil.setColor(this, Color.parseColor("#000000"), 20)
                findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(ContextCompat.getColor(this, R.color.glass_shadow))
            } else {
                // Colours without a leading '#' fall back to white; the status bar and toolbar
                // share one colour.
                StatusBarUtil.setColor(this, Color.parseColor(if (settings!!?.barColor.toString().startsWith("#")) settings?.barColor.toString() else "#ffffff"), 20)
                findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(Color.parseColor(if (settings!!?.barColor.toString().startsWith("#")) settings?.barColor.toString() else "#ffffff"))
                // Only a solid bar places the content below the header; in the other cases the
                // content layout is left unchanged.
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                params.addRule(RelativeLayout.BELOW, R.id.ll_header)
                findViewById<RelativeLayout>(R.id.rl_master).layoutParams = params
            }
        }
        findViewById<AppCompatImageView>(R.id.imv_main_messenger).visibility = if (settings.showMessageIcon) View.VISIBLE else View.GONE
        //show the book icon
        if (!settings.showBookIcon) {
            findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE
        }

        findViewById<AppCompatImageView>(R.id.imv_main_search).visibility = if (!settings.showSearchIcon) View.GONE else View.VISIBLE
    }

    //search for the tile based on the query passed in
    suspend fun filterTiles(query: String) : List<FullTiles> {
        Log.d("query string", query.lowercase(Locale.getDefault()))

        var fullTiles: List<FullTiles> = listOf()
        // Any database failure, including a null database or DAO, yields an empty list instead of
        // an exception.
        try {
            // The lowercased query is wrapped in '%' for a substring LIKE match, so "mat" matches
            // "Math Club".
            fullTiles =
                MApp.getDatabase()!!.fullTilesDao!!.filter("%${query.lowercase(Locale.getDefault())}%")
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
        val transaction = frgManager!!.beginTransaction()
        // The tagged fragment is stopped and removed only when it is a VideoFragment; otherwise
        // nothing is committed.
        if (fragment != null && fragment is VideoFragment) {
            fragment.stopPlayer()
            transaction.remove(fragment)
            transaction.commit()
        }

    }

    companion object {
        //this keeps track of the main activity from anywhere
        private var instance: MainActivity? = null
        fun applicationContext(): MainActivity {
            // Throws NullPointerException whenever instance is null.
            return instance!!
        }
    }
}
