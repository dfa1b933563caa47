/*
 * Kinds of template child, each with its string name.
 */
package org.welvoria.school.model.themeBuilder

enum class ChildType(val value: String) {
    Text("Text"),
    Image("Image"),
    Button("Button"),
    Object("Object")
}
