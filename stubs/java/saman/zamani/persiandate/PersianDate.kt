// Stand-in for PersianDate (saman.zamani.persiandate): Jalali (Persian) dates, conversion and day arithmetic.
package saman.zamani.persiandate

import java.util.Calendar
import java.util.Date

/** A moment in time read in the Jalali calendar. addDay gives a new date and leaves this one as it is. */
class PersianDate(date: Date = Date()) {
    private val calendar: Calendar = Calendar.getInstance().apply { time = date }

    /** Jalali year, month (1-12) and day of this date. */
    internal val jalali: IntArray
        get() = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

    internal val hour get() = calendar.get(Calendar.HOUR_OF_DAY)
    internal val minute get() = calendar.get(Calendar.MINUTE)
    internal val second get() = calendar.get(Calendar.SECOND)

    /** Gregorian year, month, day to Jalali year, month, day. */
    fun toJalali(year: Int, month: Int, day: Int): IntArray {
        val gy2 = if (month > 2) year + 1 else year
        var days = 355666 + 365 * year + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + day +
            intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)[month - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        return if (days < 186) intArrayOf(jy, 1 + days / 31, 1 + days % 31)
        else intArrayOf(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
    }

    /** Jalali year, month, day to Gregorian year, month, day. */
    fun toGregorian(year: Int, month: Int, day: Int): IntArray {
        val jy = year + 1595
        var days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + day +
            if (month < 7) (month - 1) * 31 else (month - 7) * 30 + 186
        var gy = 400 * (days / 146097)
        days %= 146097
        if (days > 36524) {
            days--
            gy += 100 * (days / 36524)
            days %= 36524
            if (days >= 365) days++
        }
        gy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            gy += (days - 1) / 365
            days = (days - 1) % 365
        }
        var gd = days + 1
        val leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0
        val monthDays = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        var gm = 0
        while (gm < 12 && gd > monthDays[gm]) gd -= monthDays[gm++]
        return intArrayOf(gy, gm + 1, gd)
    }

    /** Moves this date to the given Jalali day, keeping the time of day. */
    fun initJalaliDate(year: Int, month: Int, day: Int): PersianDate {
        val g = toGregorian(year, month, day)
        calendar.set(g[0], g[1] - 1, g[2])
        return this
    }

    fun monthName(): String = MONTH_NAMES[jalali[1] - 1]

    /** Day of the Persian week: Saturday 0 ... Friday 6. */
    fun dayOfWeek(): Int = calendar.get(Calendar.DAY_OF_WEEK) % 7

    fun dayName(): String = DAY_NAMES[dayOfWeek()]

    fun addDay(days: Int): PersianDate {
        val moved = calendar.clone() as Calendar
        moved.add(Calendar.DAY_OF_MONTH, days)
        return PersianDate(moved.time)
    }

    fun after(other: PersianDate): Boolean = calendar.timeInMillis > other.calendar.timeInMillis

    companion object {
        internal val MONTH_NAMES = arrayOf(
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
        )
        internal val DAY_NAMES = arrayOf("شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه")
    }
}
