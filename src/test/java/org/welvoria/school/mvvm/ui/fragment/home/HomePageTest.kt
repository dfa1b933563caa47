package org.welvoria.school.mvvm.ui.fragment.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerView

/** The home page (page 0) built from the server's tiles, which MainActivity's resume fetches in the data archive. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    private val state get() = SchoolServerFixture.server.state

    private fun tile(id: Int, parentId: Int, title: String, event: String, eventData: String = "") {
        state.tiles[id] = JsonObject().apply {
            addProperty("serverId", id); addProperty("parentId", parentId); addProperty("order", id)
            addProperty("title", title); addProperty("event", event); addProperty("eventData", eventData)
            addProperty("tileImageWidth", 300); addProperty("tileImageHeight", 150)
        }
    }

    private fun home() = AppTestNet.startMain(app, "09121110021").mainViewModel.fragNavController!!.currentFrag as HomeFragment

    private fun titles(home: HomeFragment) = home.mainAdapter.differ.currentList.flatMap { row -> row.items.map { it.title } }

    private fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

    @Before
    fun serverTiles() {
        state.tiles.clear()
        state.settings.remove("barColor") // no page colour set
        tile(501, 0, "Lessons", "Simple")
        tile(502, 0, "News", "Slider")
        tile(503, 502, "first slide", "Simple")
        tile(504, 502, "second slide", "Simple")
    }

    @Test
    fun theFirstPageWithNoColourShowsItsTiles() {
        val home = home()
        AppTestNet.until { titles(home) == listOf("Lessons", "News") }
    }

    @Test
    fun aSliderShowsItsChildTiles() {
        val home = home()
        val banner = AppTestNet.some { home.requireView().all<BannerView>().firstOrNull { it.adapter != null } }
        assertEquals(2, banner.adapter!!.count)
    }

    @Test
    fun aTemplateCardShowsTheRecordsValues() {
        state.templates.add(JsonObject().apply { addProperty("id", 601); addProperty("positionMode", "Absolute"); addProperty("width", 100); addProperty("height", 30) })
        state.templateRows.add(JsonObject().apply { addProperty("rowId", 602); addProperty("templateId", 601); addProperty("row", 1) })
        state.templateChildes.add(JsonObject().apply {
            addProperty("id", 603); addProperty("parentId", 602); addProperty("type", "Text"); addProperty("name", "Name")
            addProperty("width", 100); addProperty("height", 10)
        })
        state.records[604] = JsonObject().apply {
            addProperty("id", 604); addProperty("formId", 605); add("fields", JsonObject().apply { addProperty("Name", "Sara Karimi") })
        }
        tile(606, 0, "Students", "Template", """{"api":"api/Template/605","templateId":601}""")
        val home = home()
        AppTestNet.until { home.requireView().all<TextView>().any { it.text.toString() == "Sara Karimi" } }
    }

    @Test
    fun pullToRefreshShowsATileAddedOnTheServerAndNoFailure() {
        val home = home()
        AppTestNet.until { titles(home) == listOf("Lessons", "News") }
        tile(507, 0, "Exams", "Simple")
        val refresh = home.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_home_page)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        AppTestNet.until { !org.welvoria.school.mvvm.schema.AppSchema.instance.loadingHomeData }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppTestNet.until { titles(home) == listOf("Lessons", "News", "Exams") }
        assertFalse(ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text?.contains("ناموفق") == true })
    }
}
