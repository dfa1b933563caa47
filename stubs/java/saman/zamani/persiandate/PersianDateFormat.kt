// Stand-in for PersianDate (saman.zamani.persiandate): formats a PersianDate by a pattern.
package saman.zamani.persiandate

/**
 * Pattern letters: Y year, y two-digit year, m month and d day with two digits, n month and j day
 * without padding, F month name, l day name, H hour, i minute, s second; other characters stay.
 */
class PersianDateFormat(private val pattern: String) {
    fun format(date: PersianDate): String {
        val (year, month, day) = date.jalali.toList()
        return buildString {
            for (c in pattern) append(
                when (c) {
                    'Y' -> year.toString()
                    'y' -> two(year % 100)
                    'm' -> two(month)
                    'n' -> month.toString()
                    'd' -> two(day)
                    'j' -> day.toString()
                    'F' -> date.monthName()
                    'l' -> date.dayName()
                    'H' -> two(date.hour)
                    'i' -> two(date.minute)
                    's' -> two(date.second)
                    else -> c.toString()
                }
            )
        }
    }

    private fun two(n: Int) = n.toString().padStart(2, '0')
}
