/*
 * Two show modes, each with its string value.
 */
package org.welvoria.school.model.themeBuilder

enum class ShowMode(val value: String) {
    Const("Const"),
    Resize("Resize")
}
