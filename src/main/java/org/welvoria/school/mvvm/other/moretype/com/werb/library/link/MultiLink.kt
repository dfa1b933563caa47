package org.welvoria.school.mvvm.other.moretype.com.werb.library.link

import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreType

/** Picks the row type of each item when one data type is shown by several holders. */
abstract class MultiLink<T> {
    abstract fun link(data: T): MoreType<T>
}
