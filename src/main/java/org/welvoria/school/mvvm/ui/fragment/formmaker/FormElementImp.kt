/*
 * Holds the nine values that FormElementInterface requires, so the fragment can build one bundle
 * and pass it to FormElementFactory.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData

/**
 * As a data class, its equals, hashCode and copy use all nine properties, and each property can be
 * reassigned after construction.
 */
data class FormElementImp(
    override var context: Context,
    override var parentView: FrameLayout,
    override var formMakerFieldData: FormMakerFieldData,
    override var formId: Int,
    override var formMakerViewModel: FormMakerViewModel,
    override var lifecycleOwner: LifecycleOwner,
    override var childFragmentManager: FragmentManager,
    override var fragmentNavigation: BaseFragment.FragmentNavigation,
    override var moduleMode: Boolean
) : FormElementInterface
