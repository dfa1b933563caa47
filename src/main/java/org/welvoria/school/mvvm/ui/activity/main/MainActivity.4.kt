package org.welvoria.school.mvvm.ui.activity.main

import android.media.MediaPlayer
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.greenrobot.eventbus.EventBus

/**
 * Hosts the fragment navigation and decides what each back press closes, pops or reloads.
 */
class MainActivity : AppCompatActivity(),
    BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation {

    /**
     * Set by the first back press at the root and cleared 2000 ms later; a second press inside
     * that window exits.
     */
    private var doubleBackToExitPressedOnce: Boolean = false


    private var mediaPlayer: MediaPlayer? = null

    lateinit var videoBottomSheet: BottomSheetBehavior<View>

    companion object {
        // Throws if no instance has been stored yet.
        fun applicationContext() : MainActivity {
            return instance!!
        }
    }

    /**
     * Checked in order: expanded video sheet, open end drawer, the fragment's own handler, web
     * history, exit at root, then page history. Each earlier step that handles the press returns
     * before the later ones.
     */
    override fun onBackPressed() {
        try {

            if (videoBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                // The video is torn down and its view hidden in a main-thread coroutine, so that
                // happens after this call returns.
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
            // Captured before any pop, so the later WebFragment check tests the fragment that was
            // visible when back was pressed.
            val prevTag: String? = prevFragment!!.tag
            if (mainViewModel.fragNavController?.currentFrag is BaseFragment.CommonFunctions) {
                if ((mainViewModel.fragNavController?.currentFrag as BaseFragment.CommonFunctions).customOnBackPress()) {
                    return
                }

                val currentFrag = mainViewModel.fragNavController?.findPrevFragmentName(2)

                // Pops directly only when the fragment two steps back is not HomeFragment and the
                // newest history entry has a serverId other than -1.
                if (currentFrag != null && !currentFrag.contains("HomeFragment") && MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId != -1) {
                    // Flips the value so observers see a change on every press. This needs the
                    // LiveData to already hold a value.
                    mainViewModel.onBackPressToggle.postValue(!mainViewModel.onBackPressToggle.value!!)
                    mainViewModel.fragNavController?.popFragment()
                    return
                }
            }

            if (prevTag!!.contains("WebFragment")) {
                if (AppSchema.instance.contentWebView!!.canGoBack()) {
                    AppSchema.instance.contentWebView!!.goBack()
                } else {
                    AppSchema.instance.contentWebView!!.clearHistory()
                    var lastPage = FullTiles()
                    // With more than one entry, the newest is dropped and pageId takes the new
                    // newest's serverId. For example, history [5, 9] becomes [5] with pageId "5".
                    // With a single entry, pageId becomes "0" and the list is left empty.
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
                        // pageId 0 means the root page. The remaining entry's title is used there
                        // only if the removed page had a non-empty title.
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
                // The player is released before the press that may close the activity.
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
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            } else {

                if (MApp.dataParser.pageHistory!!.size < 1) {
                    if (mainViewModel.fragNavController != null) {
                        mainViewModel.fragNavController?.pushFragment(
                            HomeFragment.newInstance(mainViewModel.baseSettings.value!!)
                        )
                    }
                } else {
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
                    // The reload event is sent only at page 0 and only for package names
                    // containing that text.
                    if (mainViewModel.pageId.toInt() == 0 && packageName.contains("PainAndGain")) {
                        EventBus.getDefault().post(LoadAppEvent("reloadPage"))
                    }
                }

            }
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
        // Runs outside the try, so it also runs after a caught failure.
        if (mainViewModel.fragNavController?.currentFrag!!.tag!!.contains("HomeFragment")) {
            EventBus.getDefault().post(LoadAppEvent("LOAD_PAGE_BROADCAST", mainViewModel.pageId))
        }
        setActionBarState()
    }


}
