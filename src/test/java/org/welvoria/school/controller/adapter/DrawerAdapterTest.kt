/*
 * Robolectric test that binds a real MoreAdapter, using the drawer row layout and DrawerAdapter
 * holders, to a RecyclerView in a bare activity. The list is laid out at a fixed size so both rows
 * get holders. It then checks how a normal entry, a divider entry and a click come out. The inputs
 * it watches are the colour injected into all holders and the click listener.
 */
package org.welvoria.school.controller.adapter

import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.welvoria.school.R
import org.welvoria.school.model.Drawer
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.action.MoreClickListener
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem

@RunWith(RobolectricTestRunner::class)
class DrawerAdapterTest {
    /**
     * Every row gets eventData "Home"; only the title and the event vary between cases.
     */
    private fun drawer(title: String, event: String) = Drawer().also { it.title = title; it.event = event; it.eventData = "Home" }

    @Test
    fun menuRowsShowTitlesInTheBarColourDividersAsALineAndClicksGoToTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(recycler)
        val clicked = mutableListOf<Int>()
        MoreAdapter().apply {
            // Values injected here reach every holder; the checks expect the title's text colour
            // to come from "color".
            injectValueInAllHolder(mapOf("color" to "#3366cc"))
            register(RegisterItem(R.layout.row_drawer, DrawerAdapter::class.java, object : MoreClickListener() {
                override fun onItemClick(view: View, position: Int) { clicked.add(position) }
                override fun onItemLongClick(view: View, position: Int) = false
                override fun onItemTouch(view: View, event: MotionEvent, position: Int) = false
            }))
            // The second row, with an empty title and the event "Fragment | Exit", is the one the
            // checks below expect to show as a divider.
            loadData(listOf(drawer("Home", "Fragment"), drawer("", "Fragment | Exit")))
            attachTo(recycler)
        }
        // A manual measure and layout at 480 by 800 px makes the RecyclerView create and bind both
        // rows without waiting for a frame.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)

        // The non-null assertion fails the test if either row was not laid out.
        val (item, divider) = (0..1).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        val title = item.findViewById<TextView>(R.id.tv_drawer_title)
        assertEquals("Home", title.text.toString())
        assertEquals(Color.parseColor("#3366cc"), title.currentTextColor)
        assertEquals(View.GONE, item.findViewById<View>(R.id.drawer_divider).visibility)
        assertEquals(View.GONE, divider.findViewById<View>(R.id.tv_drawer_title).visibility)
        assertEquals(View.VISIBLE, divider.findViewById<View>(R.id.drawer_divider).visibility)

        // The click goes to the content container, and the listener should report adapter position
        // 0 exactly once.
        item.findViewById<View>(R.id.ll_drawer_content).performClick()
        assertEquals(listOf(0), clicked)
    }
}
