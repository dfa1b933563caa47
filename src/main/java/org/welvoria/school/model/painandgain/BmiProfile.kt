package org.welvoria.school.model.painandgain

/** A stored BMI form record. */
class BmiProfile {
    var id: String? = null
    var bmiDate: String = ""
}
