/*
 * Bundles the seven dependencies a home element needs into one HomeElementInterface value, which
 * HomeElementFactory hands to every element it creates.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.content.Context
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface

/**
 * As a data class, its equals and copy cover all seven properties, and each property is a var, so
 * it can be reassigned later.
 */
data class HomeElementImp  (
    override  var context : Context,
    override  var parentView: FrameLayout,
    override  var rowData: TileAdapterModel,
    override  var mainViewModel: MainViewModel,
    override  var viewModel: HomeViewModel,
    override  var lifecycleOwner: LifecycleOwner,
    override  var childFragmentManager: FragmentManager
) : HomeElementInterface
