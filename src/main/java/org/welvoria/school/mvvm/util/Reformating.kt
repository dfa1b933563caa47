/*
 * Formats numbers for display, as short B/M/K scores or as grouped prices shown with Persian
 * digits.
 */
package org.welvoria.school.mvvm.util

import java.text.DecimalFormat
import java.util.HashMap

object Reformating {

    fun convertScore(number: Long): String {
        // Picks the largest unit that fits and keeps two decimals, so 1500000 gives 1.50M. Below
        // 1000, and for any negative number, the plain value is returned, and the default locale
        // sets the decimal mark.
        return if (number >= 1000000000) String.format(
            "%.2fB",
            number / 1000000000.0
        ) else if (number >= 1000000) {
            String.format("%.2fM", number / 1e6)
        } else if (number >= 1000) {
            String.format("%.2fK", number / 1e3)
        } else {
            number.toString()
        }
    }

    fun priceFormat(price: Long): String {
        val formatter = DecimalFormat("#,###,###,###")
        val formatted = formatter.format(price)
        return convertToPersianDigit(formatted)
    }

    fun convertToPersianDigit(numberStr: String): String {
        var persianDigit = ""
        val digitMap: HashMap<Char, String> = HashMap()
        digitMap['0'] = "۰"
        digitMap['1'] = "۱"
        digitMap['2'] = "۲"
        digitMap['3'] = "۳"
        digitMap['4'] = "۴"
        digitMap['5'] = "۵"
        digitMap['6'] = "۶"
        digitMap['7'] = "۷"
        digitMap['8'] = "۸"
        digitMap['9'] = "۹"
        digitMap[','] = ","

        // Characters missing from the map, such as another grouping mark, are copied unchanged.
        for (char in numberStr) {
            persianDigit += digitMap[char] ?: char.toString()
        }
        return persianDigit
    }

}
