/*
 * Font choices, each with the string that names it.
 */
package org.welvoria.school.model.enums

enum class FontFamily(val value: String) {
    Default("default"),
    DN_BOLD("dn_bold"),
    SANS("sans")
}
