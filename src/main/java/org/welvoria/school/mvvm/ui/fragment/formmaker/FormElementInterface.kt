/*
 * Declares the shared dependencies that a form element receives: the Android context, the
 * FrameLayout it attaches to, the field data, the form id, the view model, the lifecycle owner,
 * the child fragment manager and navigation.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData

/**
 * Every member is a var, so implementers must allow each value to be replaced after creation.
 */
interface FormElementInterface {
    var context: Context
    var parentView: FrameLayout
    var formMakerFieldData: FormMakerFieldData
    var formId: Int
    var formMakerViewModel: FormMakerViewModel
    var lifecycleOwner: LifecycleOwner
    var childFragmentManager: FragmentManager
    var fragmentNavigation: BaseFragment.FragmentNavigation
    var moduleMode: Boolean
}
