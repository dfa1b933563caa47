// Stand-in for Persian-Date-Picker-Dialog (ir.hamsaa.persiandatepicker.util): a calendar read in Jalali fields.
package ir.hamsaa.persiandatepicker.util

import java.util.Date
import java.util.GregorianCalendar
import saman.zamani.persiandate.PersianDate

/** Starts at now; the Jalali fields follow whatever moment the calendar holds. */
class PersianCalendar : GregorianCalendar() {
    val persianYear: Int get() = PersianDate(Date(timeInMillis)).jalali[0]
    val persianMonth: Int get() = PersianDate(Date(timeInMillis)).jalali[1]
    val persianDay: Int get() = PersianDate(Date(timeInMillis)).jalali[2]
    val persianMonthName: String get() = PersianDate(Date(timeInMillis)).monthName()

    internal fun setPersianDate(year: Int, month: Int, day: Int) {
        val g = PersianDate().toGregorian(year, month, day)
        set(g[0], g[1] - 1, g[2])
    }
}
