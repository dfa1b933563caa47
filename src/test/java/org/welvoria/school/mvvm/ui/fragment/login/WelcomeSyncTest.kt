/*
 * A test that the launcher's sync fills the local tile table from the server's tiles and then
 * opens MainActivity. The fixture's tile map is cleared and given three tiles, the app is marked
 * online and its device known, and then getSyncData is called on the live WelcomeActivity's view
 * model. The test polls the DAO until both tree levels are stored, and then waits for MainActivity
 * to start.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.ui.activity.main.MainActivity

/** The login's sync on the launcher: the data archive it downloads fills the tiles the home reads. */
@RunWith(RobolectricTestRunner::class)
class WelcomeSyncTest {

    @Test
    fun theSyncAfterTheCodeStoresTheServersTilesAndOpensTheHome() {
        val app = RuntimeEnvironment.getApplication() as MApp
        val tiles = SchoolServerFixture.server.state.tiles
        // The tile map is shared across the run, so it is cleared before these three tiles are
        // added.
        tiles.clear()
        // Tiles 701 and 702 are roots (parent 0), and 703 sits under 701. The order equals the id,
        // so 701 comes first.
        for ((id, parent) in listOf(701 to 0, 702 to 0, 703 to 701)) tiles[id] = JsonObject().apply {
            addProperty("serverId", id); addProperty("parentId", parent); addProperty("order", id)
            addProperty("title", "tile $id"); addProperty("event", "Simple"); addProperty("percentWidth", 50)
        }
        AppTestNet.online(app, "09121110022")
        AppTestNet.device(app)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.viewModel.getSyncData() // as a confirmed code goes on (ObserveCodeConfirmResponseObserver)

        val dao = MApp.database!!.fullTilesDao
        // read can give null, so the check compares the result with true.
        AppTestNet.until { AppTestNet.read { dao.getTilesByParentId(0).size == 2 && dao.getTilesByParentId(701).size == 1 } == true }
        val first = AppTestNet.some { AppTestNet.read { dao.getTilesByParentId(0) } }.first()
        assertEquals("tile 701", first.title)
        assertEquals(50, first.percentWidth)
        // peekNextStartedActivity leaves the intent in the queue while polling.
        AppTestNet.until { shadowOf(welcome).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }
}
