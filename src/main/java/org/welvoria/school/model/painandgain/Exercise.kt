package org.welvoria.school.model.painandgain

/** Kind of downloaded data; its name keys the download state. */
class Exercise {
    override fun toString() = "Exercise"
}
