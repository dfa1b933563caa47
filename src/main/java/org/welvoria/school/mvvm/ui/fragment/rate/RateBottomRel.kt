package org.welvoria.school.mvvm.ui.fragment.rate

/** Told by RateBottomFragment when the rating sheet goes away. */
open class RateBottomRel {
    open fun dialogClose() {}
}
