/*
 * Tests the home page of MainActivity, and the screens that its tiles and the drawer open, under
 * Robolectric. Before each test, serverTiles resets state.tiles to two top-level tiles, Lessons
 * and the Slider tile News, plus two slides under News. Tests start MainActivity through
 * AppTestNet.startMain, then poll the HomeFragment's adapter list or its view tree until the
 * expected titles, views or server data appear. Tile taps go through eventClick with a
 * TileAdapterModel whose event and eventData decide what opens: a page, a video player, a music
 * player, an external viewer intent, or a WebFragment.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.welvoria.school.model.Drawer
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeRepository
import com.google.gson.JsonObject
import com.google.android.exoplayer2.SimpleExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.welvoria.school.AppTestNet
import org.welvoria.school.AppTestNet.tree
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.WebViewEvent
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.mvvm.data.models.constants.getDownloadDocFolderPath
import org.welvoria.school.mvvm.ui.fragment.musicplayer.MusicPlayerFragment
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment
import org.welvoria.school.mvvm.ui.fragment.webview.WebFragment
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerView
import java.time.Duration

/** The home page (page 0) built from the server's tiles, which MainActivity's resume fetches in the data archive. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    /**
     * A getter, so each access returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    /**
     * A getter, so each access reads the fixture's current state.
     */
    private val state get() = SchoolServerFixture.server.state

    /**
     * Stores a tile JSON keyed by id. order is set to the id, so tiles on a page come out in id
     * order, as the title lists assert: 501, 502, then 507.
     */
    private fun tile(id: Int, parentId: Int, title: String, event: String, eventData: String = "") {
        state.tiles[id] = JsonObject().apply {
            addProperty("serverId", id); addProperty("parentId", parentId); addProperty("order", id)
            addProperty("title", title); addProperty("event", event); addProperty("eventData", eventData)
            addProperty("tileImageWidth", 300); addProperty("tileImageHeight", 150)
        }
    }

    /**
     * Casts the current fragment right after start. The cast fails if HomeFragment is not the
     * current fragment at that moment.
     */
    private fun home() = AppTestNet.startMain(app, "09121110021").mainViewModel.fragNavController!!.currentFrag as HomeFragment

    /**
     * Flattens the adapter's rows into item titles in display order. The Slider tile appears as
     * the single title "News", and its slides 503 and 504 are not listed.
     */
    private fun titles(home: HomeFragment) = home.mainAdapter.differ.currentList.flatMap { row -> row.items.map { it.title } }

    /**
     * All views of type T under this view, taken from AppTestNet's tree.
     */
    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

    @Before
    fun serverTiles() {
        // Clears tiles left by earlier tests, so the title lists hold only the tiles set up here.
        state.tiles.clear()
        state.settings.remove("barColor") // no page colour set
        tile(501, 0, "Lessons", "Simple")
        // Tiles 503 and 504 name 502 as their parent, so they are the slides of this Slider.
        tile(502, 0, "News", "Slider")
        tile(503, 502, "first slide", "Simple")
        tile(504, 502, "second slide", "Simple")
    }

    @Test
    fun theFirstPageWithNoColourShowsItsTiles() {
        val home = home()
        // until polls until the titles match, so the test waits for the tiles to arrive.
        AppTestNet.until { titles(home) == listOf("Lessons", "News") }
    }

    @Test
    fun aSliderShowsItsChildTiles() {
        val home = home()
        // Takes the first BannerView that already has an adapter. Its count of 2 is the two
        // slides, 503 and 504.
        val banner = AppTestNet.some { home.requireView().all<BannerView>().firstOrNull { it.adapter != null } }
        assertEquals(2, banner.adapter!!.count)
    }

    @Test
    fun aTemplateCardShowsTheRecordsValues() {
        // Template 601 uses absolute positions at 100x30. Row 602 belongs to it, and child 603 is
        // a Text bound to the record field "Name".
        state.templates.add(JsonObject().apply { addProperty("id", 601); addProperty("positionMode", "Absolute"); addProperty("width", 100); addProperty("height", 30) })
        state.templateRows.add(JsonObject().apply { addProperty("rowId", 602); addProperty("templateId", 601); addProperty("row", 1) })
        state.templateChildes.add(JsonObject().apply {
            addProperty("id", 603); addProperty("parentId", 602); addProperty("type", "Text"); addProperty("name", "Name")
            addProperty("width", 100); addProperty("height", 10)
        })
        // Record 604 belongs to form 605, the same form the tile's api path api/Template/605
        // names.
        state.records[604] = JsonObject().apply {
            addProperty("id", 604); addProperty("formId", 605); add("fields", JsonObject().apply { addProperty("Name", "Sara Karimi") })
        }
        tile(606, 0, "Students", "Template", """{"api":"api/Template/605","templateId":601}""")
        val home = home()
        // Passes once some TextView shows the record's Name value.
        AppTestNet.until { home.requireView().all<TextView>().any { it.text.toString() == "Sara Karimi" } }
    }

    @Test
    fun pullToRefreshShowsATileAddedOnTheServerAndNoFailure() {
        val home = home()
        // Waits for the first load, so the later check is on titles that changed after the
        // refresh.
        AppTestNet.until { titles(home) == listOf("Lessons", "News") }
        // Added on the server only after the home has loaded. It can show up only through the
        // refresh.
        tile(507, 0, "Exams", "Simple")
        AppTestNet.pullToRefresh(home)
        AppTestNet.until { titles(home) == listOf("Lessons", "News", "Exams") }
        // No shown dialog may have a message containing this text.
        assertFalse(ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text?.contains("ناموفق") == true })
    }

    @Test
    fun aCountDownToAPersianDateCounts() {
        // A CountDown tile whose eventData gives the target Date and Time.
        tile(508, 0, "Exam day", "CountDown", """{"Date":"01/01/1450","Time":"10:00"}""")
        val home = home()
        // years to go in the first part: the date was read as a Gregorian date in the future
        AppTestNet.until { home.requireView().all<TextView>().any { it.id == R.id.tv_count_down_part_three && (it.text.toString().toIntOrNull() ?: 0) > 0 } }
    }

    @Test
    fun aSearchListsTheMatchingTileAndATapOpensIt() {
        val home = home()
        AppTestNet.until { titles(home) == listOf("Lessons", "News") } // the tiles are stored
        val activity = home.requireActivity()
        // Opens the search bar. Typing "less" then matches "Lessons" despite the capital L, and
        // does not match "News".
        activity.findViewById<View>(R.id.imv_main_search).performClick()
        activity.findViewById<EditText>(R.id.et_search).setText("less")
        val list = activity.findViewById<RecyclerView>(R.id.rc_main_search)
        // Polls for the first result row's view, which exists only once the list has laid it out.
        val row = AppTestNet.some { list.findViewHolderForAdapterPosition(0)?.itemView }
        assertEquals(1, list.adapter!!.itemCount)
        row.findViewById<View>(R.id.ll_fav_book).performClick()
        // Opening the tile sets the header title to the tile's title.
        AppTestNet.until { activity.findViewById<TextView>(R.id.tv_main_header_title).text.toString() == "Lessons" }
    }

    @Test
    fun fileTilesPlayOrOpenTheirFile() {
        // Granted so the PDF and PNG below can be saved to the download folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        state.files["notes.pdf"] = "%PDF-1.4".toByteArray()
        state.files["board.png"] = byteArrayOf(1, 2, 3)
        val activity = AppTestNet.startMain(app, "09121110025")
        // The file base URL. Players and viewers are expected to receive this base followed by the
        // file name.
        val files = SchoolServerFixture.server.url() + "File/"
        // Idles 900 ms before each click, then taps a File tile. Its eventData is a JSON array of
        // one entry with contentType and fileName, and every tap reuses serverId 509.
        fun tap(type: String, name: String) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900)) // the tap debounce
            eventClick(TileAdapterModel().apply { serverId = 509; title = name; event = "File"; eventData = """[{"contentType":"$type","fileName":"$name"}]""" }, activity.mainViewModel)
        }
        tap("video/mp4", "clip.mp4")
        val video = AppTestNet.some { activity.mainViewModel.fragNavController!!.currentFrag as? VideoFragment }
        // Reads VideoFragment's private player field through reflection to check which media item
        // it is playing.
        val player = VideoFragment::class.java.getDeclaredField("player").apply { isAccessible = true }.get(video) as SimpleExoPlayer
        assertEquals(files + "clip.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        tap("audio/mpeg", "song.mp3")
        // Music opens in the fl_music_player_cnt container, so it is looked up there rather than
        // as the current fragment of the nav controller.
        val music = AppTestNet.some { activity.supportFragmentManager.findFragmentById(R.id.fl_music_player_cnt) as? MusicPlayerFragment }
        assertEquals(files + "song.mp3", music.requireArguments().getString("url"))
        for ((name, type, viewerType) in listOf(Triple("notes.pdf", "application/pdf", "application/pdf"), Triple("board.png", "image/png", "image/*"))) {
            tap(type, name)
            // downloaded, then handed to a viewer
            val viewer = AppTestNet.some { shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW && it.type == viewerType } }
            // The viewer's data URI ends in the file name.
            assertEquals(name, viewer.data!!.lastPathSegment)
            // The downloaded copy must hold exactly the bytes the server serves for that name.
            AppTestNet.until { getDownloadDocFolderPath(name).readBytes().contentEquals(state.files[name]) }
        }
    }

    @Test
    fun aLinkTileShowsItsPageOnceAndARetryShowsItOnceAgain() {
        val activity = AppTestNet.startMain(app, "09121120102")
        // For a Link tile, eventData is the page URL itself.
        eventClick(TileAdapterModel().apply { serverId = 511; title = "School site"; event = "Link"; eventData = "http://site.example/home" }, activity.mainViewModel)
        val web = AppTestNet.some { activity.mainViewModel.fragNavController!!.currentFrag as? WebFragment }
        // The container that holds the WebFragment's web views. It is checked to keep exactly one
        // child.
        val pages = web.requireView().findViewById<ViewGroup>(R.id.ll_webViewContainer)
        // The first pass checks the first load. The second simulates a failed load and a retry.
        for (retry in listOf(false, true)) {
            if (retry) { // the page fails to load, and the user taps retry
                // Calls the client's error callback directly with a host-lookup error, which shows
                // the retry button.
                web.content_web_view.let { it.webViewClient.onReceivedError(it, WebViewClient.ERROR_HOST_LOOKUP, "", "http://site.example/home") }
                web.requireView().findViewById<View>(R.id.btn_retry).also { assertTrue(it.isShown) }.performClick()
            }
            // Waits one real second, then checks that the container still holds one web view and
            // that the load did not add a second one.
            val end = System.currentTimeMillis() + 1000 // the profile, read again on each load
            AppTestNet.until { System.currentTimeMillis() > end }
            assertEquals(1, pages.childCount)
        }
    }

    /**
     * Taps a Link tile, then waits for a WebFragment that is not the fragment current before the
     * tap and whose content_web_view can be read.
     */
    private fun link(activity: org.welvoria.school.mvvm.ui.activity.main.MainActivity, id: Int, url: String): WebFragment {
        val nav = activity.mainViewModel.fragNavController!!
        val before = nav.currentFrag
        eventClick(TileAdapterModel().apply { serverId = id; title = "Site $id"; event = "Link"; eventData = url }, activity.mainViewModel)
        return AppTestNet.some { (nav.currentFrag as? WebFragment)?.takeIf { it !== before && it.isContentWebViewInitialized() } }
    }

    /**
     * Reading content_web_view throws until it is available, so isSuccess tells whether it can be
     * read yet.
     */
    private fun WebFragment.isContentWebViewInitialized() = runCatching { content_web_view }.isSuccess

    @Test
    fun aLinkPageGetsTheHeadersItAsksForAndLeavingItJustAfterItLoadedKeepsTheAppRunning() {
        val activity = AppTestNet.startMain(app, "09121130101")
        val web = link(activity, 521, "http://site.example/home")
        val page = web.content_web_view
        EventBus.getDefault().post(WebViewEvent("SEND_HEADERS_INFO_TO_JS")) // the page's bridge asks for them
        // The page's last loaded URL must be a javascript: call to setHeaders with a token of word
        // characters or hyphens, a quoted value with no quote or comma, and 1158. The URL itself
        // is the failure message.
        assertTrue(shadowOf(page).lastLoadedUrl, Regex("javascript:setHeaders\\('[\\w-]+','[^',]*',1158\\);").matches(shadowOf(page).lastLoadedUrl))
        page.webViewClient.onPageFinished(page, "http://site.example/home") // the loading cover is to shrink a second later
        eventClick(TileAdapterModel().apply { event = "Back" }, activity.mainViewModel) // the user leaves at once
        // Waits until the WebFragment's view has been destroyed.
        AppTestNet.until { web.view == null }
        page.webChromeClient!!.onProgressChanged(page, 100) // the page's last progress and its end, after the screen has gone
        page.webViewClient.onPageFinished(page, "http://site.example/home")
        // Runs a second of delayed main-looper work after the view is gone. The test passes if
        // nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aLinkPageReturnedToAfterAnotherLinkPageLoadsItsOwnAddress() {
        val activity = AppTestNet.startMain(app, "09121130102")
        // Keeps the first page's web view so the one built after returning can be told apart from
        // it.
        val first = link(activity, 522, "http://site.example/home")
        val before = first.content_web_view
        link(activity, 523, "http://library.example/books")
        eventClick(TileAdapterModel().apply { event = "Back" }, activity.mainViewModel)
        val page = AppTestNet.some { first.content_web_view.takeIf { it !== before } } // its view built again
        // The rebuilt view must load the first page's own address, not the library address opened
        // after it.
        assertEquals("http://site.example/home", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun aDrawerSimpleItemOpensItsPageUnderItsTitle() {
        // a menu item as the global sync stores it
        runBlocking { WelcomeRepository(MApp.database!!).deleteAndInsertDrawers(listOf(Drawer().apply { title = "Lessons page"; event = "Simple"; eventData = "501" })) }
        // The drawer items come from the database written above.
        val activity = AppTestNet.startMain(app, "09121110021")
        val drawer = activity.findViewById<RecyclerView>(R.id.rc_main_drawer)
        // indexOfFirst gives -1 until the item is listed. takeIf turns that into null, so some
        // keeps polling.
        val position = AppTestNet.some { activity.drawerList.indexOfFirst { it.title == "Lessons page" }.takeIf { it >= 0 } }
        drawer.scrollToPosition(position) // as a user scrolls the menu
        // The view holder exists only once the scroll has been laid out.
        val item = AppTestNet.some { drawer.findViewHolderForAdapterPosition(position)?.itemView }
        item.findViewById<View>(R.id.ll_drawer_content).performClick()
        AppTestNet.until { activity.findViewById<TextView>(R.id.tv_main_header_title).text.toString() == "Lessons page" }
        // The opened page is recorded last in the page history under its drawer title, and its
        // page id is the item's eventData "501".
        assertEquals("Lessons page", MApp.dataParser.pageHistory!!.last().title)
        assertEquals("501", activity.mainViewModel.pageId)
    }
}
