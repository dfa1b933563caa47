package org.welvoria.school.mvvm.ui.activity.main

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.DrawerAdapter
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.appForceLogOut
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.getVersionCode
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.Update
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.UpdateActivity
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeActivity
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

class MainActivity : AppCompatActivity(),
        BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation {

    private lateinit var appDetails: AppDetails
    private val adapter = MoreAdapter()
    private var drawerList: List<Drawer> = emptyList()
    private var toolBarColor: String? = null
    private val drawerClickListener = DrawerClickListener()

    private fun observeBarColor() {
        getMainViewModel().barColor.observe(this, Observer { layoutColor ->

            layoutColor?.let { color ->
                if (color.isNotEmpty() && !color.contains("trans") && color.startsWith("#")) {
                    toolBarColor = color
                    val circleDrawable = GradientDrawable()
                    circleDrawable.shape = GradientDrawable.RECTANGLE
                    // For example, "#FF5722" gives a rectangle with 15dp corners behind the
                    // profile box.
                    circleDrawable.cornerRadius =
                            dip2px(this@MainActivity, 15f)
                    circleDrawable.setColor(Color.parseColor(color))
                    findViewById<RelativeLayout>(R.id.rl_profile_info_box).background = circleDrawable

                    toolBarColor=color
                }
            }
            // Drawer observation starts after each colour emission, so toolBarColor is set before
            // it is injected into the rows.
            observeDrawerMenuData()
        })
    }


    private fun observeProfileData() {
        getMainViewModel().profileData_2.observe(this, ProfileDataObserver(this))
    }


    private fun observeDrawerMenuData() {

        findViewById<LinearLayout>(R.id.ll_app_info).setOnLongClickListener {
            // A long press clears the splash event and shows "appId : versionCode".
            getMainViewModel().clearSplashAppEvent("APP_EVENT_SHOW_SPLASH")
            Toast.makeText(this, AppSchema.getInstance().appId + " : " + getVersionCode(), Toast.LENGTH_SHORT).show()
            true
        }

        getMainViewModel().liveDrawerData.observe(this, Observer { drawers ->
            drawerList = drawers
            findViewById<RecyclerView>(R.id.rc_main_drawer).layoutManager = LinearLayoutManager(this@MainActivity)
            adapter.apply {
                // The colour, possibly null, is injected before loadData so rows bind with it.
                injectValueInAllHolder(mapOf("color" to toolBarColor))
                register(RegisterItem(R.layout.row_drawer, DrawerAdapter::class.java, drawerClickListener))
                startAnimPosition(1)
                // Clearing first makes each emission replace the drawer items instead of appending
                // them.
                list.clear()
                loadData(drawerList)
                attachTo(findViewById<RecyclerView>(R.id.rc_main_drawer))
            }
        })
    }

    private fun observeSignalStatus() {
        getMainViewModel().signalRConnectionStatus.observe(this, Observer {
            // Exceptions are swallowed, including reading appDetails before loadApp has set it.
            try {
                // While disconnected, the spinners show only if the settings enable the signal
                // status. pvLoadingSignal may be absent, hence the safe call.
                if (!it) {
                    findViewById<ProgressBar>(R.id.pv_signal_loading).visibility =
                            if (appDetails.settings?.showSignalStatus == true) View.VISIBLE else View.GONE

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


    private fun observeSendRequestStatus() {
        getMainViewModel().sendRequestStatus.observe(this, Observer { status ->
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

                    // Only NETWORK_ERROR gets the network message; every other error type shows
                    // the server message.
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
        // A profile without a server device id falls back to 0. The id must be set before
        // reCreateSignalR.
        getMainViewModel().serverDeviceId = appDetails.profile!!.serverDeviceId ?: 0
        getMainViewModel().reCreateSignalR()
    }


    private fun getStatusBarHeight() {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimen is absent, so statusBarHeight is stored as 0.
        if (resourceId > 0) result = resources.getDimensionPixelSize(resourceId)
        AppSchema.getInstance().statusBarHeight = result
    }


    private fun checkAppUpgrade() {


        if (AppSchema.getInstance().appUpdate != null) {

            val appUpdate = AppSchema.getInstance().appUpdate as Update

            // An update is offered only when the server's version code is strictly greater than
            // the installed one; an equal code does nothing.
            if (appUpdate.versionCode > getVersionCode()) {

                // A forced upgrade opens UpdateActivity at once; otherwise the user is asked first
                // and "no" leaves the app running.
                if (appUpdate.forceUpgrade) {

                    // The flag is added before opening UpdateActivity, in both the forced and the
                    // confirmed path.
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


        GlobalScope.async(Dispatchers.Main) {

            val appDao = MApp.database!!.getAppDao()
            val profileDao = MApp.database!!.getProfileDao()
            var settings: Settings? = null
            var shopDrawer: List<Drawer>? = null
            var profile: Profile? = null
            var retailsDrawer: List<Drawer>? = null

            // The DAO reads run on the IO dispatcher; their results are read on Main only after
            // withContext returns.
            withContext(Dispatchers.IO) {
                settings = appDao.getSettings()
                shopDrawer = appDao.getShopDrawer()
                profile = profileDao.getProfile()
                retailsDrawer = appDao.getRetailsDrawer()
            }
            // AppDetails is built and stored before the settings check, so later observers can
            // read appDetails even on the logout path. This needs a stored profile, or the
            // non-null assertion throws.
            val appDetails = AppDetails(shopDrawer, retailsDrawer, settings, profile, profile!!.score)
            this@MainActivity.appDetails = appDetails

            // Missing settings means a forced logout and initData is skipped, but the code after
            // this branch still runs in both cases.
            if (settings == null) {
                try {
                    appForceLogOut(this@MainActivity, WelcomeActivity())

                } catch (ex: Exception) {
                    Log.e("ForceLogOut", ex.message.toString())
                }
            } else {

                initData(appDetails, profile!!, settings!!, savedInstanceState)
            }

            // Profile form info is loaded only when the package name contains this marker.
            if (packageName.contains("PainAndGain")) {
                getProfileFormInfo()
            }
            initSignalR()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The navigation state goes into the same bundle after super; a null controller saves
        // nothing.
        getMainViewModel().fragNavController?.onSaveInstanceState(outState)
    }

    companion object {
        private var instance: MainActivity? = null
        fun applicationContext(): MainActivity {
            // This throws if no instance has been stored.
            return instance!!
        }
    }
}
