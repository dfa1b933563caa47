package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.R
import org.welvoria.school.mvvm.util.viewUtils.MTextViewBold

/** The page title in the action bar; setting it goes through MainActivity.setHeaderTitle. */
var MainActivity.headerTitle: String?
    get() = findViewById<MTextViewBold>(R.id.tv_main_header_title)?.text?.toString()
    set(value) = setHeaderTitle(value)
