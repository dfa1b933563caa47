/*
 * Drives FragNavController over a plain FragmentActivity. A root home fragment is set, then two
 * pushes each hide what lies beneath. A pop brings the previous fragment back into view, and
 * clearStack leaves only the root in the fragment manager. Pushed fragments are identified by tags
 * that contain their class names, as the checks on currentFrag.tag and findPrevFragmentName show.
 */
package org.welvoria.school.mvvm.util

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavController
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragNavControllerTest {
    class HomeFragment : Fragment()
    class WebFragment : Fragment()
    class ChatFragment : Fragment()

    @Test
    fun pushShowsTheNewPageAndPopGoesBackDownTheStack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        /**
         * The FrameLayout with id 42 is the container the controller adds fragments into; the same
         * id goes to its constructor.
         */
        activity.setContentView(FrameLayout(activity).apply { id = 42 })
        val nav = FragNavController(activity.supportFragmentManager, 42)
        val home = HomeFragment()
        nav.setRootFragments(listOf(home))
        nav.initialize(0, null)
        assertTrue(nav.isRootFragment)

        val web = WebFragment()
        nav.pushFragmentSaveCurrent(web)
        nav.pushFragmentSaveCurrent(ChatFragment())
        assertTrue(nav.currentFrag!!.tag!!.contains("ChatFragment"))
        /**
         * With 2, findPrevFragmentName names WebFragment, the fragment pushed just before
         * ChatFragment.
         */
        assertTrue(nav.findPrevFragmentName(2)!!.contains("WebFragment"))
        assertTrue(home.isHidden)

        nav.popFragment()
        assertSame(web, nav.currentFrag)
        assertFalse(web.isHidden)
        assertFalse(nav.isRootFragment)

        nav.clearStack()
        assertSame(home, nav.currentFrag)
        assertFalse(home.isHidden)
        /**
         * clearStack removes the pushed fragments from the manager entirely instead of only hiding
         * them.
         */
        assertEquals(listOf(home), activity.supportFragmentManager.fragments)
    }
}
