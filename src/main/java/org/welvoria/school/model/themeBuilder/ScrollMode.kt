/*
 * Scroll directions, each with its string name.
 */
package org.welvoria.school.model.themeBuilder

enum class ScrollMode(val value: String) {
    Vertical("Vertical"),
    Horizontal("Horizontal")
}
