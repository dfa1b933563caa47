/*
 * priceFormat groups digits by three with commas and writes them in Persian digits; a three-digit
 * value gets no separator.
 */
package org.welvoria.school.mvvm.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReformatingTest {
    @Test
    fun pricesAreGroupedAndShownInPersianDigits() {
        assertEquals("۱,۲۳۴,۵۶۷", Reformating.priceFormat(1234567))
        assertEquals("۹۹۹", Reformating.priceFormat(999))
    }
}
