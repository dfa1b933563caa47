package org.welvoria.school.model.painandgain

class ExerciseCategory {
    var categoryId: Int = 0
    var title: String = ""
}
