package org.welvoria.school.v2.ui.bmi

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.welvoria.school.controller.MApp

/** BMI from height (cm) and weight (kg), as the BMI screen feeds its view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class BmiViewModelTest {
    @Test
    fun bmiAppearsOnceHeightAndWeightAreBothGiven() {
        val vm = BmiViewModel(MApp.applicationContext(), BmiRepository(MApp.pgDatabase!!))
        vm.bmi.observeForever { }

        vm.postHeight(180.0)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(vm.bmi.value)

        vm.postWeight(81.0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(25.0, vm.bmi.value!!, 1e-9)

        vm.postHeight(150.0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(36.0, vm.bmi.value!!, 1e-9)
    }
}
