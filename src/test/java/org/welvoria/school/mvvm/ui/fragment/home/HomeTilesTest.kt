/*
 * Tests how tiles on the first page look and behave under Robolectric: row and template card
 * widths on a 1080 px screen, a picture slider, a partial web view, MultiRoulette tiles, votes and
 * a gallery. Helpers write tiles and form records into the fixture state. roulette links a tile to
 * three form ids, one each for questions, pictures and answers, and storedRoulette reads what the
 * app kept in its database for that tile. Tests start MainActivity directly, or through the
 * launcher login, and then poll the view tree, the fixture's records and the database until the
 * expected state shows. noTiles clears only the tiles before each test.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.welvoria.school.AppTestNet
import org.welvoria.school.AppTestNet.tree
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.onlinegallery.GalleryFragment
import org.welvoria.school.mvvm.ui.fragment.onlinegallery.OnlineGalleryFragment
import java.time.Duration

/** Tiles of the first page as a new user meets them: a row of tiles, a multi roulette, a gallery. */
@RunWith(RobolectricTestRunner::class)
class HomeTilesTest {
    /**
     * A getter, so each access returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    /**
     * A getter over the fixture's current state.
     */
    private val state get() = SchoolServerFixture.server.state

    /**
     * Like the home tile helper, but it also sets coverUrl "p<id>.png" and a percentWidth. width
     * defaults to 300 and percent defaults to 100.
     */
    private fun tile(id: Int, parentId: Int, title: String, event: String, eventData: String = "", width: Int = 300, percent: Int = 100) {
        state.tiles[id] = JsonObject().apply {
            addProperty("serverId", id); addProperty("parentId", parentId); addProperty("order", id)
            addProperty("title", title); addProperty("event", event); addProperty("eventData", eventData); addProperty("coverUrl", "p$id.png")
            addProperty("tileImageWidth", width); addProperty("tileImageHeight", 150); addProperty("percentWidth", percent)
        }
    }

    /**
     * Stores a form record whose fields are string pairs under "fields", the shape that
     * sentFields-style lookups and the answer checks read.
     */
    private fun record(id: Int, formId: Int, vararg fields: Pair<String, String>) {
        state.records[id] = JsonObject().apply {
            addProperty("id", id); addProperty("formId", formId)
            add("fields", JsonObject().apply { fields.forEach { addProperty(it.first, it.second) } })
        }
    }

    /** A MultiRoulette tile: questions are records of [questions] (Question), pictures of [images] (QuestionId, Image), answers go to [answers]. */
    private fun roulette(id: Int, title: String, questions: Int, images: Int, answers: Int) {
        // Names the forms holding questions and images, and the element names that carry the
        // question text, the question id and the image.
        val connection = """{"questionApiFormId":$questions,"imagesApiFormId":$images,"questionFormElement":"Question","imageQuestionIdFormElement":"QuestionId","imageFormElement":"Image"}"""
        // In the tile's eventData, id is the form the answers are saved to, and connection is
        // nested as an object.
        tile(id, 0, title, "MultiRoulette", """{"id":$answers,"sourceType":1,"titlePosition":0,"connection":$connection}""")
    }

    /**
     * Reads, through the DAO, the questions with their images that the app stored for this tile
     * id. It is null or a list.
     */
    private fun storedRoulette(tileId: Int) = AppTestNet.read { MApp.database!!.rouletteDao.getRouletteQuestionAndImages(tileId) }

    /** The roulette's first picture, once it takes taps. */
    private fun pictureOne(home: HomeFragment) = home.requireView().tree().firstOrNull { it.id == R.id.fl_img_multi_roll_one && it.hasOnClickListeners() }

    /** The launcher as a new user meets it: the number, continue, a name, continue, the SMS code; then MainActivity's home. */
    private fun loginFromLauncher(mobile: String): HomeFragment {
        // Turns the network on for this number, then goes through the launcher. The SMS code is
        // read back from the fixture's smsCodes.
        AppTestNet.online(app, mobile)
        val welcome = AppTestNet.launcherAfterContinue(app, mobile)
        AppTestNet.continueToMain(welcome, state.smsCodes[mobile]!!)
        // Takes the MainActivity that the welcome screen started and waits for its home fragment.
        val screens = AppTestNet.mainStartedBy(welcome).mainViewModel
        return AppTestNet.some { screens.fragNavController?.currentFrag as? HomeFragment }
    }

    /**
     * The current fragment is cast at once, so HomeFragment has to be current as soon as
     * MainActivity starts.
     */
    private fun home() = AppTestNet.startMain(app, "09121110021").mainViewModel.fragNavController!!.currentFrag as HomeFragment

    @Before
    fun noTiles() {
        // Only the tiles are cleared. Records and templates that tests add are not removed here.
        state.tiles.clear()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 px wide
    fun aRowShowsItsTilesSideBySideEachAtItsOwnWidth() {
        // Two tiles of 50 percent each, with a tile width of 500, on a 1080 px wide screen.
        tile(7511, 0, "Math", "Simple", width = 500, percent = 50)
        tile(7512, 0, "Art", "Simple", width = 500, percent = 50)
        val home = home()
        // both tiles laid out without a sideways scroll
        val row = AppTestNet.some { home.requireView().tree().filterIsInstance<RecyclerView>().firstOrNull { it.adapter is HomeInnerFactoryAdapter && it.childCount == 2 } }
        // Each tile comes out 500 px wide, its own width value, rather than 50 percent of 1080,
        // which would be 540.
        assertEquals(listOf(500, 500), (0 until 2).map { row.getChildAt(it).width })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 px wide
    fun aTemplatesCardsStandSideBySideInTheirTilesWidth() {
        // The template width 40 is a percent of the tile: 40% of 1080 px is 432 px per card.
        state.templates.add(JsonObject().apply { addProperty("id", 7601); addProperty("positionMode", "Absolute"); addProperty("width", 40); addProperty("height", 30) })
        state.templateRows.add(JsonObject().apply { addProperty("rowId", 7602); addProperty("templateId", 7601); addProperty("row", 1) })
        // Three records of form 7605, the form that the tile's api/Template/7605 lists.
        for (i in 0 until 3) record(7631 + i, 7605, "Name" to "card $i")
        tile(7515, 0, "Cards", "Template", """{"api":"api/Template/7605","templateId":7601,"scrollMode":"Horizontal"}""", width = 1080)
        val home = home()
        // three 40% cards (432 px) in the template's own list, which keeps the tile's 1080 px
        val cards = AppTestNet.some { home.requireView().tree().firstOrNull { it.id == R.id.rc_template_row && (it as RecyclerView).childCount == 3 } as RecyclerView? }
        // The list keeps 1080 px, and each of the three cards is 432 px.
        assertEquals(listOf(1080, 432, 432, 432), listOf(cards.width) + (0 until 3).map { cards.getChildAt(it).width })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 px wide
    fun afterALoginFromTheLauncherThreeTemplateTilesEachShowTheirCards() {
        // Each triple gives a template id, a card count and a card width percent. Template 7801,
        // for example, gets row 7811 and five records, 78010 to 78014, in form 7821. Three 30%
        // cards fit in one line of 100%, so five cards make lines of 3 and 2.
        for ((t, cards, percent) in listOf(Triple(7801, 5, 30), Triple(7802, 4, 40), Triple(7803, 3, 25))) {
            state.templates.add(JsonObject().apply { addProperty("id", t); addProperty("positionMode", "Absolute"); addProperty("width", percent); addProperty("height", 30) })
            state.templateRows.add(JsonObject().apply { addProperty("rowId", t + 10); addProperty("templateId", t); addProperty("row", 1) })
            for (i in 0 until cards) record(t * 10 + i, t + 20, "Name" to "card $i")
        }
        tile(7811, 0, "Intro", "Html")
        for ((i, mode) in listOf("Vertical", "Horizontal", "Horizontal").withIndex())
            // Tiles 7812 to 7814 point at forms 7821 to 7823 and templates 7801 to 7803. Only the
            // first of them scrolls vertically.
            tile(7812 + i, 0, "Cards $i", "Template", """{"api":"api/Template/${7821 + i}","templateId":${7801 + i},"scrollMode":"$mode"}""", width = 1080)
        tile(7815, 0, "Outro", "Html")
        // Home is reached through the launcher login, not through startMain.
        val home = loginFromLauncher("09121117801")
        // the vertical template's lines of 3 and 2 cards, then the horizontal ones' 4 and 3, once the login's data is in
        AppTestNet.until { !AppSchema.instance.loadingHomeData && home.requireView().tree().filter { it.id == R.id.rc_template_row }.map { (it as RecyclerView).adapter?.itemCount } == listOf(3, 2, 4, 3) }
    }

    @Test
    fun aPictureSliderWhoseAddressAnswersWithATextKeepsShowingItsCover() {
        // The text that api/Text/7522 answers with, rather than a list of pictures.
        state.settings.addProperty("text7522", "No pictures yet")
        tile(7521, 0, "Pictures", "TemplateSlider", """{"method":"GET","imgEl":1,"api":"api/Text/7522"}""")
        val home = home()
        // Polls for the slider's ViewPager.
        val slider = AppTestNet.some { home.requireView().tree().firstOrNull { it.id == R.id.img_slider_home } as ViewPager? }
        // the answer is kept, handed to the slider, and the slider still shows the tile's cover
        AppTestNet.await(home.homeViewModel.getSliderLiveData("7521").also { it.observeForever {} }) { it?.result == "No pictures yet" }
        // Waits half a second of real time before checking that the adapter still holds its single
        // page, the cover.
        val end = System.currentTimeMillis() + 500
        AppTestNet.until { System.currentTimeMillis() > end }
        assertEquals(1, slider.adapter!!.count)
    }

    @Test
    fun aWebTileWhosePageFailedLoadsItAgainInPlaceOnATapOnItsCover() {
        // For a PartialWebView tile, eventData is the page URL.
        tile(7531, 0, "News", "PartialWebView", "http://news.example/today")
        val home = AppTestNet.startMain(app, "09121120101").mainViewModel.fragNavController!!.currentFrag as HomeFragment
        // Waits for the home data to finish loading, so the WebView found next belongs to the
        // loaded tile.
        AppTestNet.until { !AppSchema.instance.loadingHomeData }
        val page = AppTestNet.some { home.requireView().tree().firstOrNull { it is WebView } as WebView? }
        // The WebView's parent, which is checked below to hold one page after the reload.
        val container = page.parent as ViewGroup
        // the page fails to load: the tile shows its failed cover, and a tap on it loads the page again
        page.webViewClient.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", "http://news.example/today")
        (container.parent as View).findViewById<View>(R.id.iv_web_view_failed_cover).also { assertEquals(View.VISIBLE, it.visibility) }.performClick()
        // Waits until the container changes, either by gaining a child or by holding a different
        // first child.
        AppTestNet.until { container.childCount > 1 || container.getChildAt(0) != page }
        // Afterwards it holds exactly one child, so the reload replaced the failed page instead of
        // adding one next to it.
        assertEquals(1, container.childCount)
    }

    @Test
    fun aRouletteShowsAQuestionWithItsPicturesAndATapAnswersToItsForm() {
        record(7711, 7701, "Question" to "Which one is a cat?")
        record(7712, 7701, "Question" to "Which one is a dog?")
        // i / 4 is integer division: pictures 0 to 3 get QuestionId 7711 and pictures 4 to 7 get
        // 7712, four each, as the stored sizes assert.
        for (i in 0 until 8) record(7721 + i, 7702, "QuestionId" to "${7711 + i / 4}", "Image" to "p$i.png")
        roulette(7513, "Roulette", 7701, 7702, 7703)
        val home = home()
        // Polls until the top question TextView has text.
        val question = AppTestNet.some { home.requireView().tree().firstOrNull { it.id == R.id.tv_multi_roll_question_top && (it as TextView).text.isNotEmpty() } as TextView? }
        assertEquals("Which one is a cat?", question.text.toString())
        assertEquals(listOf(4, 4), storedRoulette(7513)!!.map { it.images.size })
        (question.parent as View).findViewById<View>(R.id.fl_img_multi_roll_one).performClick()
        // The answer saved in form 7703 must carry QuestionId 7711 and an ImageId from that
        // question's picture records, 7721 to 7724.
        AppTestNet.until {
            state.records.values.any { r -> r["formId"].asInt == 7703 && r.getAsJsonObject("fields").let { it["QuestionId"]?.asString == "7711" && it["ImageId"]?.asString in (7721..7724).map { "$it" } } }
        }
    }

    @Test
    fun aTappedRoulettePictureIsChosenAndTheNextTurnShowsAnUnchosenOneFirst() {
        record(7741, 7742, "Question" to "Which one is a bird?")
        // One question with six pictures, all in form 7743.
        for (i in 0 until 6) record(7751 + i, 7743, "QuestionId" to "7741", "Image" to "b$i.png")
        roulette(7516, "Birds", 7742, 7743, 7744)
        val home = home()
        // The ImageIds of the answers saved in form 7744.
        fun picks() = state.records.values.filter { it["formId"].asInt == 7744 }.map { it.getAsJsonObject("fields")["ImageId"].asString }
        val first = AppTestNet.some { pictureOne(home) }
        first.performClick()
        // Waits until one answer is saved and the stored roulette marks exactly that image as
        // selected.
        AppTestNet.until { picks().size == 1 && storedRoulette(7516)?.get(0)?.images?.filter { it.selected }?.map { "${it.imageId}" } == picks() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)) // the like animation, then the question again
        // Polls for a first-picture view other than the one already tapped.
        AppTestNet.some { pictureOne(home)?.takeIf { it != first } }.performClick()
        AppTestNet.until { picks().size == 2 }
        // The second answer names a different image than the first.
        assertNotEquals(picks()[0], picks()[1])
    }

    @Test
    fun aRouletteWhoseQuestionHasTooFewPicturesShowsItHasNoData() {
        record(7781, 7782, "Question" to "Which one is a horse?")
        // Only three pictures for the question. The next wait checks that all three were stored.
        for (i in 0 until 3) record(7791 + i, 7783, "QuestionId" to "7781", "Image" to "h$i.png")
        roulette(7518, "Horses", 7782, 7783, 7784)
        val home = home()
        AppTestNet.until { storedRoulette(7518)?.firstOrNull()?.images?.size == 3 }
        // the no-data panel shows and stays, where endless reloads of the question hide it
        var shown = 0
        // Counts consecutive polls in which the no-data panel is visible and resets to zero on any
        // poll where it is hidden. Passing needs 25 in a row.
        AppTestNet.until { if (home.requireView().tree().any { it.id == R.id.multi_roll_data_not_exist && it.visibility == View.VISIBLE }) shown++ else shown = 0; shown >= 25 }
    }

    @Test
    fun aChosenRoulettePictureStaysChosenAfterARefreshAndAReturnWhileItsAddressFollowsTheServer() {
        record(7761, 7762, "Question" to "Which one is a fish?")
        for (i in 0 until 4) record(7771 + i, 7763, "QuestionId" to "7761", "Image" to "f$i.png")
        roulette(7517, "Fish", 7762, 7763, 7764)
        val home = home()
        fun stored() = storedRoulette(7517)?.firstOrNull()?.images
        AppTestNet.some { pictureOne(home) }.performClick()
        // The stored image's id is also its picture record's id, which is why it is used below as
        // a key of state.records.
        val chosen = AppTestNet.some { stored()?.firstOrNull { it.selected } }.id
        // a pull-to-refresh, then leaving the app and coming back, each load the pictures again: the server renamed the chosen one
        for ((i, again) in listOf({ AppTestNet.pullToRefresh(home) }, AppTestNet::leaveAndReturn).withIndex()) {
            // Renames the chosen picture on the server before each reload: renamed0.png before the
            // refresh, renamed1.png before the return.
            state.records[chosen]!!.getAsJsonObject("fields").addProperty("Image", "renamed$i.png")
            again()
            // Waits for the stored picture with the same id to take the new address.
            val picture = AppTestNet.some { stored()?.firstOrNull { it.id == chosen && it.imageUrl == "renamed$i.png" } }
            assertTrue(picture.selected)
        }
    }

    @Test
    fun aVoteOnTheHomeTakesATapAndOnAPageIsStoredAndShownAsVotedAfterAReturn() {
        // A Simple tile with two VoteItem children, which form the page's vote.
        tile(7900, 0, "Class vote", "Simple") // first, in sight
        for (i in 1..2) tile(7900 + i, 7900, "candidate $i", "VoteItem")
        // Three VoteItem tiles at 33 percent directly on page 0, which form the home's vote.
        for (i in 1..3) tile(7910 + i, 0, "choice $i", "VoteItem", width = 100, percent = 33)
        val screens = AppTestNet.startMain(app, "09121110021").mainViewModel.fragNavController!!
        // The hover badges of the current home. Polls until at least one is present.
        fun badges() = AppTestNet.some { (screens.currentFrag as? HomeFragment)?.view?.tree()?.filter { it.id == R.id.lottie_tile_simple_hover }?.takeIf { it.isNotEmpty() } }
        // The badge's grandparent holds the tile image that takes the tap.
        fun tap(badge: View) = (badge.parent.parent as View).findViewById<View>(R.id.img_tile_simple).performClick()
        // the home's vote (its parent, page 0, is no stored tile): its badge shows, nothing is kept
        AppTestNet.until { badges().size == 3 }
        tap(badges()[1])
        // Only the tapped second badge is visible.
        AppTestNet.until { badges().map { it.visibility } == listOf(View.GONE, View.VISIBLE, View.GONE) }
        // Nothing is stored for parent 0.
        assertEquals(null, AppTestNet.read { MApp.database!!.voteDao.getVote(0, "") })
        // the page's vote is kept, and shown as voted when the page opens again
        fun openPage() = AppTestNet.some { (screens.currentFrag as HomeFragment).requireView().tree().firstOrNull { it.id == R.id.img_tile_simple && (it.parent as View).findViewById<View>(R.id.lottie_tile_simple_hover) == null } }.performClick()
        // Taps the first tile image that has no badge, which is the Class vote tile.
        openPage()
        AppTestNet.until { badges().size == 2 }
        tap(badges()[1])
        // The vote is stored under parent 7900, with 7902, candidate 2, selected.
        AppTestNet.until { AppTestNet.read { MApp.database!!.voteDao.getVote(7900, "") }?.selectedVote == 7902 }
        screens.currentFrag!!.requireActivity().onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900)) // the tap debounce
        openPage()
        // After reopening, the second badge shows again from the stored vote.
        AppTestNet.until { badges().size == 2 && badges().map { it.visibility } == listOf(View.GONE, View.VISIBLE) }
    }

    @Test
    fun aGalleryTileOpensWithItsPicturesAndATapShowsOne() {
        tile(7514, 0, "Photos", "Gallery")
        // Three picture tiles under the gallery tile, which become its three pages.
        for (i in 1..3) tile(7514 + i, 7514, "picture $i", "Simple")
        val screens = AppTestNet.startMain(app, "09121110021").mainViewModel.fragNavController!!
        AppTestNet.some { (screens.currentFrag as HomeFragment).requireView().tree().firstOrNull { it.id == R.id.img_tile_simple } }.performClick()
        // The gallery is the first child fragment of OnlineGalleryFragment.
        val gallery = AppTestNet.some { (screens.currentFrag as? OnlineGalleryFragment)?.childFragmentManager?.fragments?.firstOrNull() as GalleryFragment? }
        val thumbnails = gallery.requireView().findViewById<RecyclerView>(R.id.rc_gallery_images)
        val pager = gallery.requireView().findViewById<ViewPager>(R.id.pager)
        val third = AppTestNet.some { thumbnails.findViewHolderForAdapterPosition(2)?.itemView }
        assertEquals(3, thumbnails.adapter!!.itemCount)
        assertEquals(3, pager.adapter!!.count)
        third.performClick()
        // Tapping the thumbnail at position 2 moves the pager to item 2.
        assertEquals(2, pager.currentItem)
    }
}
