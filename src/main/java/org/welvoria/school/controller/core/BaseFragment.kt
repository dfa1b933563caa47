/*
 * Base fragment that ties screens to their host activity. In onAttach it takes the host as the
 * FragmentNavigation used to push and pop fragments, and it copies the MainViewModel from
 * MainActivity. onStart and onPause then report the active fragment name back to the host.
 * Subclasses depend on onAttach running first, since both fields are lateinit.
 */
package org.welvoria.school.controller.core

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import org.welvoria.school.R
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions

open class BaseFragment : Fragment() {
    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)
        fun pushFragmentSaveCurrent(fragment: Fragment, fragNavTransactionOptions: FragNavTransactionOptions? = null)
        fun popFragment(fragNavTransactionOptions: FragNavTransactionOptions? = null)
        fun setActiveFragmentName()
        fun getCurrentFragmentName(): String?
    }

    interface HoldOnBackPress {
        fun holdOnBackPress()
    }

    interface CommonFunctions {
        fun customOnBackPress():Boolean
    }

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
            if (activity is MainActivity)
            // The if statement covers the whole try. Any exception from reading the activity's
            // mainViewModel is dropped, and this field then stays unassigned.
            try {
                mainViewModel = (activity as MainActivity).mainViewModel
            } catch (_:Exception){}

        }
    }

    override fun onStart() {
        super.onStart()
        // Because this checks the current context rather than the field, the call happens only for
        // hosts where onAttach assigned mFragmentNavigation.
        if (context is FragmentNavigation) {
            mFragmentNavigation.setActiveFragmentName()
        }
    }

    override fun onPause() {
        super.onPause()
        if (context is FragmentNavigation) {
            mFragmentNavigation.setActiveFragmentName()
        }
    }

    fun showSnackBar(context: Context, view: View, message: String, duration: Int = Snackbar.LENGTH_LONG) {
        // The OK action has an empty handler, so tapping it only dismisses the bar, which Snackbar
        // does by itself after an action click. The context argument is used only to load that
        // label.
        Snackbar.make(view, message, duration)
            .setAction(context.getString(R.string.ok_btn)) { }
            .show()
    }
}
