/*
 * Opens MainActivity and feeds two tiles through eventClick, as the home screen does. It waits for
 * the fragment navigator to show ExamFragment for the Question tile and FeedbackFragment for the
 * Feedback tile.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.AppTestNet
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.fragment.content.ExamFragment
import java.time.Duration

/** Question and Feedback tiles tapped on the home screen: their events carry no contents. */
@RunWith(RobolectricTestRunner::class)
class QuestionFeedbackTileTest {

    @Test
    fun questionAndFeedbackTilesOpenTheirScreens() {
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121110021")
        val screens = activity.mainViewModel.fragNavController!!
        // The Question tile's eventData "74" is taken as the exam to open.
        eventClick(TileAdapterModel().apply { serverId = 93; title = "quiz"; event = "Question"; eventData = "74" }, activity.mainViewModel)
        AppTestNet.until { screens.currentFrag is ExamFragment }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900)) // the tap debounce
        // The Feedback tile carries no eventData at all.
        eventClick(TileAdapterModel().apply { serverId = 94; title = "ideas"; event = "Feedback" }, activity.mainViewModel)
        AppTestNet.until { screens.currentFrag is FeedbackFragment }
    }
}
