/*
 * Declares what a home-screen element receives: the context, a parent FrameLayout, the tile row
 * data, both the main and the home view models, a lifecycle owner and a child fragment manager.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

interface HomeElementInterface {
    var context: Context
    var parentView: FrameLayout
    var rowData: TileAdapterModel
    var mainViewModel: MainViewModel

    var viewModel: HomeViewModel
    var lifecycleOwner: LifecycleOwner
    var childFragmentManager: FragmentManager

}
