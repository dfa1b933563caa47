/*
 * Question kinds with their integer codes: free text, one option or several options.
 */
package org.welvoria.school.model.enums

enum class QuestionType(val value: Int) {
    TEXT_INPUT(0),
    SINGLE_SELECTION(1),
    MULTI_SELECTION(2)
}
