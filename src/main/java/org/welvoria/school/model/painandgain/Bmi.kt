/*
 * Every field of a measurement is kept as a string, empty by default.
 */
package org.welvoria.school.model.painandgain

/** One BMI measurement. */
class Bmi {
    var weight: String = ""
    var height: String = ""
    var bmi: String = ""
    var birthDate: String = ""
    var date: String = ""
}
