package org.welvoria.school.model.painandgain

/** A stored profile form record. */
class StudentProfile {
    var id: String? = null
}
