/*
 * Starts MainActivity through AppTestNet.startMain for a signed-in mobile and checks that the
 * navigator's current fragment is a HomeFragment that is attached and that the activity is not
 * finishing.
 */
package org.welvoria.school.mvvm.ui.activity.main

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment

/** MainActivity as WelcomeActivity hands on to it after the login and the global sync. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun startsAfterTheSyncAndShowsHome() {
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09121110005")
        // currentFrag may be null. The !! further down runs only after the is-check has passed.
        val home = activity.mainViewModel.fragNavController!!.currentFrag
        assertTrue(home is HomeFragment)
        assertTrue(home!!.isAdded)
        assertFalse(activity.isFinishing)
    }
}
