package org.welvoria.school.model.exam

/** The answer to one question as it is sent. */
class Answers {
    var questionId: Int = 0
    var optionId: Int = 0
    var text: String = ""
    var queTime: String = ""
}
