/*
 * Modes of a rate tile, each with its text form in value.
 */
package org.welvoria.school.mvvm.data.models.local.rate

enum class RateExecuteType(val value: String) {
    SHOW("show"),
    RATE("rate"),
    SHOW_RATE("showRate")
}
