/*
 * Top or bottom placement of a rate tile, each with its text form in value.
 */
package org.welvoria.school.mvvm.data.models.local.rate

enum class RatePosition(val value: String) {
    TOP("top"),
    BOTTOM("bottom")
}
