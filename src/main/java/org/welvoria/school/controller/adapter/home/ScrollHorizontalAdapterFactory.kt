/*
 * Produces the adapter for a horizontally scrolling home list. Each call to invoke makes a new
 * MoreAdapter and injects the main view model, home view model and home fragment under string
 * keys. It then registers one row type and attaches the adapter to the stored RecyclerView.
 */
package org.welvoria.school.controller.adapter.home

import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class ScrollHorizontalAdapterFactory constructor(
    private val mainViewModel: MainViewModel,
    private val vModel: HomeViewModel,
    private val homeFrag: HomeFragment,
    private val recyclerView: RecyclerView
) :
    () -> MoreAdapter {
    override fun invoke(): MoreAdapter {
        val adapter = MoreAdapter()
        adapter.injectValueInAllHolder(
            mapOf(
                "mainViewModel" to mainViewModel,
                "viewModel" to vModel,
                "homeFragment" to homeFrag
            )
        )
        // Only row_simple with ScrollHorizontalHolder is registered, so every item in this list
        // binds through that holder.
        adapter.register(
            RegisterItem(
                R.layout.row_simple,
                HomeBaseAdp.ScrollHorizontalHolder::class.java
            )
        )
        adapter.attachTo(recyclerView)
        return adapter
    }
}
