/*
 * Two genders, each with the integer code it maps to.
 */
package org.welvoria.school.model.enums.painandgain

enum class Gender(val value: Int) {
    MALE(0),
    FEMALE(1)
}
