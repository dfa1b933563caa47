/*
 * Converts dates between the Gregorian and Persian (Jalali) calendars using PersianDate, java.util
 * date classes and Joda-Time periods, mostly by splitting date strings on a delimiter into year,
 * month and day parts. The Persian-to-Gregorian paths convert the parts, rebuild a slash-separated
 * string and parse it with SimpleDateFormat, so any pattern passed in must match that rebuilt
 * order. Other helpers find a date in the current week from a weekday index, or pad parts so that
 * date strings compare as numbers.
 */
package org.welvoria.school.controller.utils

import android.util.Log
import org.joda.time.Period
import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun currentDate(dateFormat:String = "yyyy-MM-dd"): String {
    val date = Date()
    return SimpleDateFormat(dateFormat).format(date)
}
fun persianCurrentDate(dateFormat:String = "Y/m/d"): String {
    val date = PersianDate()
    return PersianDateFormat(dateFormat).format(date)
}

fun currentTime():String{

    // The hh field gives 12-hour clock hours and the pattern has no AM/PM marker, so morning and
    // evening times look the same.
    val dateFormat = SimpleDateFormat("hh:mm:ss")
    val date = Date()
    return dateFormat.format(date)
}

fun currentPersianYear(): String {
    val date = PersianDate()
    val persian = PersianDateFormat("Y/m/d").format(date)
    return persian.split("/")[0]
}

fun currentPersianDay(): String {
    val date = PersianDate()
    val persian = PersianDateFormat("Y/m/d").format(date)
    return persian.split("/")[2]
}

/**
 * Parses dateStr with format, reads its Gregorian year, month and day back out as numbers,
 * converts them to Jalali and takes that month's name; a null or empty dateStr returns the literal
 * text "null".
 */
fun getPersianMonthName(format:String = "d/M/yyyy hh:mm:ss aa",dateStr:String?= null): String {
    if (!dateStr.isNullOrEmpty()) {
        val inputFormat = SimpleDateFormat(format)
        val dConf = inputFormat.parse(dateStr)
        val y = SimpleDateFormat("yyyy")
        val l = SimpleDateFormat("MM")
        val d = SimpleDateFormat("dd")
        val p = PersianDate()
        val gregorianDate = p.toJalali(
            y.format(dConf).toInt(),
            l.format(dConf).toInt()
            , d.format(dConf).toInt()
        )
        val persianDate = PersianDate().initJalaliDate(
            gregorianDate[0],
            gregorianDate[1],
            gregorianDate[2]
        )
        return persianDate.monthName()
    }else{
        return "null"
    }
}

fun getWeekDayNameFromPersian(date: String, delimiter: String = "/",dateFormatPattern:String="yyyy/MM/dd"): String {
    val conversion = date.split(delimiter)
    val gregorian =
        PersianDate().toGregorian(conversion[0].toInt(), conversion[1].toInt(), conversion[2].toInt())
    // The rebuilt string is year/month/day with slashes and unpadded parts, so dateFormatPattern
    // must use the same order and separator.
    val date: Date = SimpleDateFormat(dateFormatPattern).parse("${gregorian[0]}/${gregorian[1]}/${gregorian[2]}")

    val curDate = PersianDate(date)
    val weekday: Int = curDate.dayOfWeek()

    return curDate.dayName()
}

fun getPersianDateGregorianByWeekDay(weekDayName: String,dateFormat:String = "Y/m/d"): String {
    var weekIndex = 0
    // Weekday names count from Saturday as 0; any other name keeps index 0 and is treated as
    // Saturday.
    when (weekDayName) {
        "Sat" -> weekIndex = 0
        "Sun" -> weekIndex = 1
        "Mon" -> weekIndex = 2
        "Tue" -> weekIndex = 3
        "Wed" -> weekIndex = 4
        "Thu" -> weekIndex = 5
        "Fri" -> weekIndex = 6
    }
    var date = PersianDate()
    val weekIndex2 = date.dayOfWeek()
    // Subtracting today's dayOfWeek moves the date within the current week: target Mon (2) with
    // dayOfWeek 4 gives -2, two days back.
    val weekIndex3 = weekIndex - weekIndex2

    date = date.addDay(weekIndex3)

    return PersianDateFormat(dateFormat).format(date)
}

fun getNextPersianDateGregorianByWeekDay(weekDayName: String,dateFormat:String = "Y/m/d"): String {
    var weekIndex = 0
    when (weekDayName) {
        "Sat" -> weekIndex = 0
        "Sun" -> weekIndex = 1
        "Mon" -> weekIndex = 2
        "Tue" -> weekIndex = 3
        "Wed" -> weekIndex = 4
        "Thu" -> weekIndex = 5
        "Fri" -> weekIndex = 6
    }
    val currentDate = PersianDate()
    var date = currentDate
    val weekIndex2 = date.dayOfWeek()
    val weekIndex3 = weekIndex - weekIndex2

    date = date.addDay(weekIndex3)
    val persianDateFormat = PersianDateFormat(dateFormat)
    // A shifted date that is not after the current date gets seven days added, so the result is
    // the next occurrence of that weekday.
    return if (date.after(currentDate)) {
        persianDateFormat.format(date)
    }else{
        persianDateFormat.format(date.addDay(7))
    }
}



fun currentDateByDayWeek(day: Int, dateFormat:String="yyyy-MM-dd"): String {

    val date = Date()
    val cal = Calendar.getInstance()
    cal.time = date
    val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
    // Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 1 makes day 0 mean Sunday; on a
    // Wednesday (4) the offset is day - 3, and day 5 moves two days forward to Friday.
    var diffDays = dayOfWeek - 1

    diffDays = day - diffDays

    cal.add(Calendar.DAY_OF_YEAR, diffDays)

    return SimpleDateFormat(dateFormat).format(cal.time)
}

fun pCurrentDateByDayWeek(day: Int, dateFormat: String="yyyy-MM-dd",delimiter:String="-"): String {
    val date = Date()
    val cal = Calendar.getInstance()
    cal.time = date

    // The Persian week starts on Saturday (Calendar.SATURDAY == 7), so day 0 is Saturday
    val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
    var diffDays = 0
    if (dayOfWeek == 7) {
        diffDays = 0

        diffDays = day - diffDays
    } else {

        // For Sunday (1) through Friday (6), the weekday number equals the days since Saturday, so
        // on a Monday (2) day 0 gives -2 and lands on Saturday.
        diffDays = dayOfWeek

        diffDays = day - diffDays
    }

    cal.add(Calendar.DAY_OF_YEAR, diffDays)
    val gregorianDate: String = SimpleDateFormat(dateFormat).format(cal.time)

    // The formatted date is split on delimiter and read as year, month, day, so dateFormat must
    // use that order with that delimiter.
    val conversion = gregorianDate.split(delimiter)
    val pDateFormat = PersianDate().toJalali(conversion[0].toInt(), conversion[1].toInt(), conversion[2].toInt())

    var month = pDateFormat[1].toString()
    var day = pDateFormat[2].toString()

    if (month.length == 1) {
        month = "0$month"
    }
    if (day.length == 1) {
        day = "0$day"
    }

    return "${pDateFormat[0]}$delimiter$month$delimiter$day"
}

fun differCurrentPersianDatePerYear(persianDate: String, delimiters: String = "-"): Int {
    val conversion = persianDate.split(delimiters)
    val gregorianDate =
        PersianDate().toGregorian(conversion[0].toInt(), conversion[1].toInt(), conversion[2].toInt())
    val sdf2 = "${gregorianDate[0]}/${gregorianDate[1]}/${gregorianDate[2]}"
    val sdf = "yyyy/MM/dd"
    val dateF = SimpleDateFormat(sdf)
    val date2 = dateF.parse(sdf2)
    val curDate = Date()
    // A date that is not yet past gives 0; otherwise the Joda-Time Period between the two instants
    // supplies the whole years.
    return if (curDate.after(date2)) {
        val period = Period(date2.time, curDate.time)
        period.years

    } else {
        0
    }

}

@Throws(ParseException::class)
fun differCurrentPersianDatePerDay(persianDate: String, delimiters: String = "-"): Int {
    val conversion = persianDate.split(delimiters)
    val gregorianDate =
        PersianDate().toGregorian(conversion[0].toInt(), conversion[1].toInt(), conversion[2].toInt())
    val sdf2 = "${gregorianDate[0]}/${gregorianDate[1]}/${gregorianDate[2]}"
    val sdf = "yyyy/MM/dd"
    val dateF = SimpleDateFormat(sdf)
    val date2 = dateF.parse(sdf2)
    val curDate = Date()
    return if (curDate.after(date2)) {
        val period = Period(date2.time, curDate.time)
        // Returns only the days field of the period, not the total number of days; the standard
        // period type also splits out years, months and weeks, so this value stays below seven.
        period.days
    } else {
        0
    }
}

fun getPDateTwoDigitFormat(delimiter: String, pDate: String): String {
    val conversion: List<String> = pDate.split(delimiter)
    // A one-character month or day gets a leading 0; the year is left as it is.
    val month = if (conversion[1].length == 1) "0" + conversion[1] else conversion[1]
    val day = if (conversion[2].length == 1) "0" + conversion[2] else conversion[2]
    return conversion[0] + delimiter + month + delimiter + day
}


fun getDateTwoDigitFormat(delimiter: String, date: String): String {
    val conversion: List<String> = date.split(delimiter)
    var index = 0
    val result: MutableList<String> = mutableListOf();
    // index always equals the list size, so each add appends; every part is padded, the year
    // included, and only the first three parts are joined back.
    for (value in conversion) {
        if (value.length == 1) {
            result.add(index, "0$value")
        } else {
            result.add(index, value)
        }
        index++
    }
    return result[0] + delimiter + result[1] + delimiter + result[2]
}

fun getTimeFormDateTime(date: String) : String {
    return try{
        // For input such as ...T08:30:00, this returns 08:30; input with no T, or with no colon
        // after it, ends in the catch and gives an empty string.
        val conversion: List<String> = date.split("T")
        val time = conversion[1]
        time.split(":")[0] + ":" + time.split(":")[1]
    } catch (ex:Exception) {
        ""
    }
}

fun persianToGregorian(date: String, delimiter: String,dateFormat: String="MM/dd/yyyy"): String {
    val conversion = date.split(delimiter)
    val gregorian =
        PersianDate().toGregorian(conversion[2].toInt(), conversion[1].toInt(), conversion[0].toInt())
    // The input is read as day, month, year, and it is rebuilt as month/day/year, so dateFormat
    // must parse that order with slashes; parsing and then formatting pads the parts as the
    // pattern asks.
    val dConf = "${gregorian[1]}/${gregorian[2]}/${gregorian[0]}"
    val inputFormat = SimpleDateFormat(dateFormat)
    return inputFormat.format(inputFormat.parse(dConf))
}

fun convertMiladiToShamsi(format:String = "M/d/yyyy",dateStr:String?= null): String {
    if (dateStr != null) {
        Log.i("logsss","convertMiladiToShamsi: $dateStr")
        val inputFormat = SimpleDateFormat(format)
        val dConf = inputFormat.parse(dateStr)
        Log.i("logsss","convertMiladiToShamsi2: $dConf")
        val y = SimpleDateFormat("yyyy")
        val l = SimpleDateFormat("MM")
        val d = SimpleDateFormat("dd")
        val p = PersianDate()
        val gregorianDate = p.toJalali(
            y.format(dConf).toInt(),
            l.format(dConf).toInt()
            , d.format(dConf).toInt()
        )
        // The Jalali month and day are joined without padding.
        return "${gregorianDate[0]}/${gregorianDate[1]}/${gregorianDate[2]}"
    }else{
        return ""
    }
}

fun isBeforeDate(startDate: String, endDate: String, delimiter: String = "/"): Boolean {
    val persianStartDate = getPDateTwoDigitFormat(delimiter,startDate).split(delimiter)
    // Padding makes each date a fixed-width number, so integer order matches date order: month 9
    // day 15 becomes 0915, which sorts below 1001, whereas unpadded 915 would sort above 101.
    val startDateNumber = (persianStartDate[0] + persianStartDate[1] + persianStartDate[2]).toInt()

    val persianEndDate = getPDateTwoDigitFormat(delimiter,endDate).split(delimiter)
    val endDateNumber = (persianEndDate[0] + persianEndDate[1] +persianEndDate[2]).toInt()

    return startDateNumber < endDateNumber
}

fun removeZero(str: String): String {
    return if (str.startsWith("0")) {
        // replace removes every 0 in the string, not only the leading one: 05 becomes 5, and 010
        // becomes 1.
        str.replace("0", "")
    } else str
}

fun twoDigitHours(){

}
