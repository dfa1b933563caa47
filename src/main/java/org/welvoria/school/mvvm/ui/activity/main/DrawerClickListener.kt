/*
 * Handles clicks on rows of the main activity's drawer list and routes them by each drawer entry's
 * event and event data. A content-row click closes the drawer and then acts on the event: it
 * returns to the home root, pushes a feedback, profile or web fragment, or hands the event to the
 * exit or simple action objects. Each branch that opens a page first adds a history tile to the
 * shared page history in MApp.dataParser and sets the header title. It then pushes through the
 * view model's fragment navigation controller. The action bar state is refreshed after every
 * click.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import ir.adminclasplus.dnaco.R

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.other.moretype.com.werb.library.action.MoreClickListener
import org.welvoria.school.mvvm.ui.fragment.webview.WebFragment
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.fragment.content.drawer.ProfileFragment

class DrawerClickListener internal constructor(internal val activity: MainActivity) :
    MoreClickListener() {

    override fun onItemLongClick(view: View, position: Int): Boolean {
        return false
    }

    override fun onItemClick(view: View, position: Int) {
        // Only the row content view triggers navigation. Clicks on any other view skip straight to
        // the action bar refresh at the end.
        if (view.id == R.id.ll_drawer_content) {
            //close drawer
            activity.findViewById<DrawerLayout>(org.welvoria.school.R.id.drawer_layout).closeDrawer(GravityCompat.END)
            // Both event and eventData must be non-null for a content row, or these calls throw a
            // NullPointerException before any branch runs.
            val event = activity.drawerList[position].event!!.toString()
            val content = activity.drawerList[position].eventData!!.toString()
            when (event) {
                "Fragment" -> consume {
                    when (content) {

                        "Home" -> {

                            // Page id "0" marks the home root, the same value ItemEventClick
                            // treats as a request to clear history and the fragment stack.
                            activity.mainViewModel.pageId= "0"
                            MApp.dataParser.pageHistory!!.clear()
                            activity.mainViewModel.fragNavController?.clearStack()
                            activity.setActionBarState()

                            activity.setHeaderTitle(activity.getString(org.welvoria.school.R.string.app_name))
                            activity.setActionBarState()
                        }

                        "Feedback" -> {
                            // The feedback page is opened with a new, empty tile model rather than
                            // the drawer entry's data.
                            val tileAdapterModel = TileAdapterModel()
                            // The drawer entry's title must be non-null here, and likewise in the
                            // profile and link branches, because the history tile is built from
                            // it.
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(activity.drawerList[position].title!!))
                            activity.setHeaderTitle(activity.drawerList[position].title)

                            activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                                FeedbackFragment.newInstance(
                                    tileAdapterModel
                                )
                            )
                        }



                        "Profile" -> {
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(activity.drawerList[position].title!!))
                            activity.setHeaderTitle(activity.drawerList[position].title)
                            // The profile page is built from the activity's current
                            // profileDetails, read at the moment of the click.
                            activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                                ProfileFragment.newInstance(
                                    activity.profileDetails
                                )
                            )
                        }
                        else -> Toast.makeText(
                            MApp.applicationContext(),
                            "این بخش در نسخه جدید فعال میگردد",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }



                "Link" -> consume {
                    MApp.dataParser.pageHistory!!.add(createTileForHistory(activity.drawerList[position].title!!))
                    activity.setHeaderTitle(activity.drawerList[position].title)
                    // The templated URL is written back into the drawer entry itself. A later
                    // click on the same row therefore starts from the already templated value, not
                    // the original one.
                    activity.drawerList[position].eventData = createTemplateApi(
                        activity.drawerList[position].eventData!!,
                        activity.drawerList[position].id!!,
                        "",
                        activity.mainViewModel.baseProfile.value
                    )
                    // The web page receives the rewritten event data as a string.
                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        WebFragment.newInstance(
                            TileAdapterModel(
                                activity.drawerList[position].eventData.toString()
                            )
                        )
                    )
                }




                "Exit" -> consume(ExitEventAction(this))



                "Simple" -> consume(SimpleEventAction(this, content, activity.drawerList[position].title))
                else -> {

                }
            }
        }
        // This refresh runs on every click, including clicks on unknown events and on non-content
        // views.
        activity.setActionBarState()
    }

    override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
        return true
    }
}
