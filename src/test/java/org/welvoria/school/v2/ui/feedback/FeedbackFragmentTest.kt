package org.welvoria.school.v2.ui.feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import java.io.File

/** Sending feedback on a tile from the feedback screen (FeedbackViewModel holds its state, the screen sends). */
@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest {

    @Test
    fun typedCommentAndAFileAreSentForTheTile() {
        val feedback = SchoolServerFixture.server.state.feedback
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121110006")
        val fragment = FeedbackFragment.newInstance(TileAdapterModel().apply { serverId = 91; title = "feedback" })
        activity.pushFragment(fragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(91, fragment.viewModel.tile!!.serverId)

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
}
