package org.welvoria.school.mvvm.util.luckyWheel.model

/** One slice of the lucky wheel. */
class LuckyItem {
    var topText: String? = null
    var color: Int = 0
}
