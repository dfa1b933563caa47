/*
 * Horizontal alignments, each with the string it is written as.
 */
package org.welvoria.school.model.themeBuilder

enum class Align(val value: String) {
    Right("Right"),
    Left("Left"),
    Center("Center")
}
