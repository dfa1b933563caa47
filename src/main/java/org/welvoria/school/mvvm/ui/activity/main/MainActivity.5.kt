package org.welvoria.school.mvvm.ui.activity.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.displayHeight
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.service.InComingCallListener
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.SetFireBaseIdOutputModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment
import org.welvoria.school.mvvm.util.Utils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() , BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation {
    private lateinit var appDetails: AppDetails
    private var beforeVideoFrgTrans: FragmentTransaction? = null
    private var frgManager: FragmentManager? = null
    lateinit var videoBottomSheet: BottomSheetBehavior<View>
    private var token: String? = null
    private var beforeVideoTag: String? = null
    private var nativePages: List<String> = emptyList()


    companion object {
        private var instance: MainActivity? = null
        fun applicationContext(): MainActivity {
            return instance!!
        }
    }

    // True when the fragment tag contains one of the native page names
    private fun checkNativePage(currentFrag: String): Boolean {
        // With an empty list nothing can match, so the result is false.
        for (page in nativePages) {
            if (currentFrag.contains(page)) {
                return true
            }
        }
        return false
    }

    private fun setFireBaseId() {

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
        // Set before super.onResume() so anything triggered during resume already sees this
        // activity as the current one.
        MApp.applicationContext().currentActivity = this
        super.onResume()
        // The socket is reconnected on every resume and torn down in onPause, so it is only open
        // while this activity is in the foreground.
        SignalRWebSocket.instance(MApp.applicationContext()).reconnect(true)
        // Registration here is paired with unregister in onPause; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)
        loadAppData()
    }

    override fun onPause() {
        // Clears the shared reference only when it still points at this activity, so an activity
        // that has already resumed is not wiped out.
        clearReferences()
        super.onPause()
        SignalRWebSocket.instance(MApp.applicationContext()).destroyConnection()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        clearReferences()
        initSendLogWorker(0, LogType.Close, LogPosition.Main)
        SignalRWebSocket.instance(MApp.applicationContext()).destroyConnection()
        InComingCallListener.instance().unregisterPhoneListener()
        super.onDestroy()
    }

    /**
     * Runs from both onPause and onDestroy; the identity check makes the second call harmless.
     */
    private fun clearReferences() {
        val currActivity: Activity? = MApp.applicationContext().currentActivity
        if (this == currActivity) MApp.applicationContext().currentActivity = null
    }


    fun setActionBarState(){
        // Any bar color without "trans" is treated as opaque, so the spacer stays hidden whichever
        // fragment is shown.
        if (!appDetails.settings!!.barColor!!.contains("trans") && !appDetails.settings!!.barColor.isNullOrEmpty()) {
            findViewById<View>(R.id.v_actionbar_space).visibility = View.GONE
            return
        }
        // Tags are matched by substring, so any tag containing one of these names hides the
        // spacer.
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

    fun runBeforeVideo(tile: TileAdapterModel) {
        findViewById<View>(R.id.bottom_sheet_video).visibility = View.VISIBLE
        videoBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
            }
            // The sheet peeks at the full screen minus the status bar, e.g. 1920 - 72 = 1848 px.
            videoBottomSheet.peekHeight = displayHeight.toInt() - AppSchema.instance.getStatusBarHeight()
            initVideoPlayer(tile)
        }
    }


    private fun initVideoPlayer(tile: TileAdapterModel) {
        val arg = Bundle()
        arg.putSerializable("tileData", tile)
        arg.putString("videoUrl", tile.beforeVideo)
        arg.putBoolean("showBar", false)
        arg.putBoolean("showRotate", false)
        arg.putBoolean("beforeVideoMode", true)
        val exoPlayer = VideoFragment()
        exoPlayer.arguments = arg
        beforeVideoFrgTrans = frgManager!!.beginTransaction()
        // Replaces whatever is in the media container, keyed by beforeVideoTag.
        beforeVideoFrgTrans!!.replace(R.id.fl_main_media_container, exoPlayer, beforeVideoTag)
        beforeVideoFrgTrans!!.commit()
        beforeVideoFrgTrans!!.isEmpty
    }


}
