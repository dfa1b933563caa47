package org.welvoria.school.model

/** One intro slide shown after the first login. */
class Intro {
    var title: String = ""
    var description: String = ""
    var image: String = ""
}
