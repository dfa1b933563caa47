package org.welvoria.school.v2.ui.feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import java.io.File

/** Sending feedback on a tile from the feedback screen (FeedbackViewModel holds its state, the screen sends). */
@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest {
    private val state get() = SchoolServerFixture.server.state

    /** The feedback screen of tile [tileId] as a tile (no [content]) or a web page (its [content]) opens it. */
    private fun open(activity: MainActivity, tileId: Int, content: String = ""): FeedbackFragment {
        EventBus.getDefault().post(Event("Feedback", TileAdapterModel().apply { serverId = tileId; title = "feedback" }, content))
        return AppTestNet.some { (activity.mainViewModel.fragNavController!!.currentFrag as? FeedbackFragment)?.takeIf { it.view != null && it.viewModel.tile?.serverId == tileId } }
    }

    /** [comment] typed on [fragment] and sent. */
    private fun send(fragment: FeedbackFragment, comment: String) {
        fragment.requireView().findViewById<TextInputEditText>(R.id.textInputComment).setText(comment)
        fragment.requireView().findViewById<Button>(R.id.btnSave).performClick()
    }

    @Test
    fun typedCommentAndAFileAreSentForTheTile() {
        val feedback = SchoolServerFixture.server.state.feedback
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121110006")
        val fragment = open(activity, 91) // as the tile opens it, so the screen's back after the send closes it

        val view = fragment.requireView()
        view.findViewById<TextInputEditText>(R.id.textInputComment).setText("more music please")
        val photo = File(activity.filesDir, "stage.png").apply { writeBytes(byteArrayOf(7, 7, 7)) }
        fragment.onActivityResult(3000, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo))) // the system file picker's answer
        view.findViewById<Button>(R.id.btnSave).performClick()
        AppTestNet.until { feedback.any { it["tileId"]?.asString == "91" } }
        val record = feedback.last { it["tileId"]?.asString == "91" }
        assertEquals("more music please", record["comment"].asString)
        // the file is sent with the new feedback's id, and kept with it
        AppTestNet.until { record.has("files") }
        assertEquals(3, SchoolServerFixture.server.state.files[record["files"].asJsonArray[0].asString]!!.size)
        // the screen reports the server's answer to the last file (on the main thread)
        AppTestNet.until { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "File received" }
    }

    @Test
    fun aFeedbackTheServerAnswersWithAnErrorStatusShowsThatItFailed() {
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121120601")
        state.refused["/api/Feedback/Send"] = 500
        try {
            // sent to the feedback address, and to the address a tile's content names
            for ((tileId, content) in listOf(9261 to "", 9266 to """{"api":"api/Feedback/Send"}""")) {
                send(open(activity, tileId, content), "the bus was late")
                val failed = AppTestNet.some { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == activity.getString(R.string.submit_failed) } }
                failed.dismiss()
            }
        } finally {
            state.refused.clear()
        }
    }

    @Test
    fun aFeedbackScreenOpenedWithoutContentSendsToTheFeedbackAddressAfterOneWithItsOwnAddress() {
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121120602")
        open(activity, 9262, """{"api":"api/School/Suggestions","queryParams":"grade=3"}""")
        send(open(activity, 9263), "more trips please")
        AppTestNet.until { state.feedback.any { it["tileId"]?.asString == "9263" && !it.has("queryParams") } }
    }

    @Test
    fun aFeedbackScreenInFrontAgainAfterOneOpenedOverItClosedSendsForItsOwnTile() {
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121120603")
        val first = open(activity, 9264)
        open(activity, 9265)
        activity.onBackPressed() // back from the screen opened over it
        shadowOf(Looper.getMainLooper()).idle()
        send(first, "a longer break please")
        AppTestNet.until { state.feedback.any { it["comment"]?.asString == "a longer break please" } }
        assertEquals("9264", state.feedback.last { it["comment"]?.asString == "a longer break please" }["tileId"].asString)
    }

    @Test
    fun leavingTheFeedbackScreenBeforeTheServerAnswersLeavesTheUserOnTheScreenTheyWentBackTo() {
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121130201")
        val under = open(activity, 9361)
        // sent to the feedback address, and to the address a tile's content names
        for ((tileId, content) in listOf(9362 to "", 9363 to """{"api":"api/Feedback/Send"}""")) {
            send(open(activity, tileId, content), "see you tomorrow")
            activity.onBackPressed() // the user leaves at once
            activity.supportFragmentManager.executePendingTransactions()
            AppTestNet.until { state.feedback.any { it["tileId"]?.asString == "$tileId" } }
            val end = System.currentTimeMillis() + 1000 // the answer, handed to the main thread
            AppTestNet.until { System.currentTimeMillis() > end }
            assertSame(under, activity.mainViewModel.fragNavController!!.currentFrag)
        }
    }
}
