/*
 * Top or bottom title placement of a roulette, each with its integer code in value.
 */
package org.welvoria.school.mvvm.data.models.local.roulette

enum class RouletteTitlePosition(val value: Int) {
    TOP(0),
    BOTTOM(1)
}
