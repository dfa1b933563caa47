/*
 * Checks that MoreAdapter sends each item to the holder registered for its data type, even when
 * two registrations share one layout. It also checks that every holder gets the values from
 * injectValueInAllHolder, and that a click reaches a registration's MoreClickListener only from
 * views its holder passed to addOnClickListener. The adapter gets a list and then a single item,
 * is attached to a RecyclerView, and a forced layout binds every row before the holder classes,
 * texts and clicks are checked.
 */
package org.welvoria.school.mvvm.other.moretype

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.other.moretype.com.werb.library.action.MoreClickListener
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreAdapterTest {
    /**
     * Reads "prefix" from the injected values, so "News" is shown as "> News". Its
     * addOnClickListener call on the row's root view is what makes a tap on the row reach the
     * listener registered with TitleHolder.
     */
    class TitleHolder(values: Map<String, Any>, containerView: View) : MoreViewHolder<String>(values, containerView) {
        override fun bindData(data: String, payloads: List<Any>) {
            (containerView as TextView).text = "${values["prefix"]}$data"
            addOnClickListener(containerView)
        }
    }

    /**
     * Registers no click view, so taps on its rows are expected to reach no listener.
     */
    class CountHolder(values: MutableMap<String, Any>, containerView: View) : MoreViewHolder<Int>(values, containerView) {
        override fun bindData(data: Int, payloads: List<Any>) {
            (containerView as TextView).text = "#$data"
        }
    }

    @Test
    fun eachItemGoesToTheHolderOfItsTypeAndClicksToItsListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recycler = RecyclerView(activity)
        activity.setContentView(recycler)
        val clicked = mutableListOf<Int>()
        val adapter = MoreAdapter().apply {
            injectValueInAllHolder(mapOf("prefix" to "> "))
            register(RegisterItem(android.R.layout.simple_list_item_1, CountHolder::class.java))
            register(RegisterItem(android.R.layout.simple_list_item_1, TitleHolder::class.java, object : MoreClickListener() {
                override fun onItemClick(view: View, position: Int) { clicked.add(position) }
                override fun onItemLongClick(view: View, position: Int) = false
                override fun onItemTouch(view: View, event: MotionEvent, position: Int) = false
            }))
            // The second loadData appends, so the rows are "News" at 0, 3 at 1 and "Exams" at 2.
            loadData(listOf("News", 3))
            loadData("Exams")
            attachTo(recycler)
        }
        // An exact 480×800 measure and layout make the RecyclerView bind all three rows. Without
        // them findViewHolderForAdapterPosition returns null and the !! below throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)

        val rows = (0 until adapter.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!! }
        assertEquals(listOf(TitleHolder::class.java, CountHolder::class.java, TitleHolder::class.java), rows.map { it.javaClass })
        assertEquals(listOf("> News", "#3", "> Exams"), rows.map { (it.itemView as TextView).text.toString() })

        // The TitleHolder row at 2 records its position. The CountHolder row at 1 has no click
        // view, so clicked ends up as [2].
        rows[2].itemView.performClick()
        rows[1].itemView.performClick()
        assertEquals(listOf(2), clicked)
    }
}
