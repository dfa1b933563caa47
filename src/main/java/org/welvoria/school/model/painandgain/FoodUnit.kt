package org.welvoria.school.model.painandgain

/** Kind of downloaded data; its name keys the download state. */
class FoodUnit {
    override fun toString() = "FoodUnit"
}
