/*
 * Exam kinds, each with the integer it is stored as.
 */
package org.welvoria.school.model.enums

enum class ExamType(val value: Int) {
    EXAM(0),
    PRACTICE(1)
}
