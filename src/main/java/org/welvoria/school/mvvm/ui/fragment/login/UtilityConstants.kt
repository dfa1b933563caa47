package org.welvoria.school.mvvm.ui.fragment.login

/** Sync folder kinds a data archive can come from. */
object UtilityConstants {
    const val INIT = "INIT"
    const val SYNCn = "SYNCn"
    const val SYNCX = "SYNCX"
    const val SYNCC = "SYNCC"
}

/** Folders of the image archives. */
object Constant {
    const val ZIP_IMAGE = "ZIP_IMAGE"
    const val ZIP_IMAGES = "ZIP_IMAGES"
}
