package org.welvoria.school.model.exam

/** One exam question with its options and the answer given (empty until answered). */
class Question {
    var id: Int = 0
    var question_type: Int = 0
    var question: String = ""
    var questionImg: String? = null
    var option: List<Options>? = null
    var answer: String? = ""
    var shouldBlurred: Boolean = false
    var isAnswered: Boolean = false
}
