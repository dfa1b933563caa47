/*
 * Two ways children are placed, each with its string value.
 */
package org.welvoria.school.model.themeBuilder

enum class PositionMode(val value: String) {
    Absolute("Absolute"),
    Linear("Linear")
}
