/*
 * Base for bottom-sheet dialogs that lets subclasses navigate through the host activity and share
 * its MainViewModel, both picked up in onAttach.
 */
package org.welvoria.school.controller.core

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel

open class BaseBottomDialogFragment : BottomSheetDialogFragment() {
    interface FragmentNavigation {
        fun dialogPushFragment(fragment: Fragment?)
        fun dialogPushFragmentSaveCurrent(fragment: Fragment?)
        fun dialogPopFragment()
    }

    /**
     * Assigned in onAttach only when the host implements FragmentNavigation; reading it under any
     * other host throws UninitializedPropertyAccessException.
     */
    lateinit var mFragmentNavigation: FragmentNavigation
    lateinit var mainViewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
            // Both checks must pass: a FragmentNavigation host that is not a MainActivity leaves
            // mainViewModel unassigned.
            if (activity is MainActivity)
                mainViewModel = (activity as MainActivity).mainViewModel
        }
    }
}
