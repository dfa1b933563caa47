package org.welvoria.school.model.painandgain

class ExerciseInfo {
    var title: String = ""
}
