/*
 * Robolectric tests for the launcher offering the server's newer version, through UpdateActivity.
 * offer() marks the app online and its device known, then writes the update offer into the shared
 * server state: a 4-byte package, versionCode 100000, the forced flag, and an apkUrl on the
 * fixture's own file route. Only after that does it build WelcomeActivity, whose setup runs the
 * sync that reads the offer. A forced offer starts UpdateActivity directly, and the test then
 * checks the downloaded bytes. An optional one first shows a dialog and starts UpdateActivity only
 * on yes. The @After step empties the offer so later tests in the same run see none.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.Manifest
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.models.constants.getDownloadAppFolderPath
import org.welvoria.school.mvvm.ui.activity.UpdateActivity

/** The launcher's global sync offers the server's newer version: UpdateActivity downloads the package. */
@RunWith(RobolectricTestRunner::class)
class UpdateOfferTest {
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    private val server get() = SchoolServerFixture.server

    /**
     * The server state must be filled before setup(), because setup is where the launcher's sync
     * asks for the update.
     */
    private fun offer(forced: Boolean): WelcomeActivity {
        AppTestNet.online(app, "09121110031")
        AppTestNet.device(app)
        server.state.files["school-2.apk"] = byteArrayOf(1, 2, 3, 4)
        server.state.update.addProperty("versionCode", 100000)
        server.state.update.addProperty("forceUpgrade", forced)
        server.state.update.addProperty("apkUrl", server.url() + "File/school-2.apk")
        return Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
    }

    /**
     * nextStartedActivity pops the intent from the queue, so an intent for any other activity is
     * consumed and the lambda answers null for it.
     */
    private fun updateStartedBy(welcome: WelcomeActivity) =
        AppTestNet.some { shadowOf(welcome).nextStartedActivity?.takeIf { it.component?.className == UpdateActivity::class.java.name } }

    /**
     * The keys are copied with toList first, so remove() does not change the key set while it is
     * being iterated.
     */
    @After
    fun noUpdate() = server.state.update.keySet().toList().forEach { server.state.update.remove(it) }

    @Test
    fun aForcedUpdateOpensUpdateActivityWhichDownloadsThePackage() {
        val intent = updateStartedBy(offer(forced = true))
        // The permission is granted before UpdateActivity is built, since the package is written
        // to the download folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(UpdateActivity::class.java, intent).setup()
        // The wait ends when the file holds exactly 4 bytes, the size of the package offer()
        // serves.
        AppTestNet.until { getDownloadAppFolderPath("school-2.apk").length() == 4L }
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), getDownloadAppFolderPath("school-2.apk").readBytes())
    }

    @Test
    fun anOptionalUpdateAsksFirstAndOpensOnYes() {
        val welcome = offer(forced = false)
        // The dialog is matched by its message text, so any other dialog shown meanwhile is not
        // taken for the update prompt.
        val dialog = AppTestNet.some { (ShadowDialog.getLatestDialog() as? AlertDialog)
            ?.takeIf { it.findViewById<TextView>(android.R.id.message)?.text == welcome.getString(R.string.update_permission_msg) } }
        // This drains every intent started so far and finds none for UpdateActivity, so the later
        // updateStartedBy can only see an intent started after the click.
        assertFalse(generateSequence { shadowOf(welcome).nextStartedActivity }.any { it.component?.className == UpdateActivity::class.java.name })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 100000 is the versionCode that offer() put on the server, passed on in the "updateData"
        // extra.
        assertEquals(100000, (updateStartedBy(welcome).getSerializableExtra("updateData") as org.welvoria.school.model.Update).versionCode)
    }
}
