package org.welvoria.school.model

/** Gson model of one expert the reservation list shows. */
class Expertises {
    var name: String = ""
}
