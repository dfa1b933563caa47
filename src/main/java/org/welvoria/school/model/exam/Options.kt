package org.welvoria.school.model.exam

/** One option of an exam question. */
class Options {
    var option_id: Int = 0
    var title: String = ""
    var isTrue: Boolean = false
    var description: String? = null
    var optionImg: String? = null
}
