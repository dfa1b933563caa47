package org.welvoria.school.mvvm.ui.activity.main

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Opens the fragment named [className] (built through its no-argument constructor) with [args];
 * [saveCurrent] keeps the current page on the stack under it.
 */
fun MainActivity.openDirectFragment(className: String, args: Bundle?, saveCurrent: Boolean) {
    val fragment = Class.forName(className).getDeclaredConstructor().newInstance() as Fragment
    fragment.arguments = args
    if (saveCurrent) mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
    else mainViewModel.fragNavController?.pushFragment(fragment)
}
