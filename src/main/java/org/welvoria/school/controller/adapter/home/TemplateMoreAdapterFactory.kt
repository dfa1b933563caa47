/*
 * Builds the MoreAdapter for the home template list each time it is invoked. It hands the main
 * view model, the home view model and the fragment to all holders under the keys "mainViewModel",
 * "viewModel" and "homeFragment". It then registers row_recycle_template against
 * HomeBaseAdp.TemplateHolder and finally attaches the adapter to rcView, so a factory instance
 * always targets the same RecyclerView.
 */
package org.welvoria.school.controller.adapter.home

import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class TemplateMoreAdapterFactory(
    private val mainViewModel: MainViewModel,
    private val vModel: HomeViewModel,
    private val homeFrag: HomeFragment,
    private val rcView: RecyclerView
) : ()-> MoreAdapter {

    override fun invoke(): MoreAdapter {
        return MoreAdapter().apply {
            injectValueInAllHolder(mapOf("mainViewModel" to mainViewModel, "viewModel" to vModel, "homeFragment" to homeFrag))
            register(RegisterItem(R.layout.row_recycle_template, HomeBaseAdp.TemplateHolder::class.java, null))
            attachTo(rcView)
        }
    }
}
