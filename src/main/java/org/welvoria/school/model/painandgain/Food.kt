package org.welvoria.school.model.painandgain

/** Kind of downloaded data; its name keys the download state. */
class Food {
    override fun toString() = "Food"
}
