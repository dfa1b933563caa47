/*
 * Builds the row's whole view once, at construction: a RecyclerView holding exactly one item, the
 * row's own data, drawn by HorizontalScrollAdapter with the shared and screen view models, then
 * handed to addToParent.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.horizontalScroll

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase

/**
 * "ScrollHorizontal" row: the tile and its children in a HorizontalScrollAdapter list laid out
 * from the right. The list itself does not scroll; the children's inner list does.
 */
open class HorizontalScrollHomeElement(homeElementInterface: HomeElementInterface) :
    HomeElementsBase(homeElementInterface) {

    init {
        val context = homeElementInterface.context
        val recyclerView = RecyclerView(context)
        recyclerView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The third argument, reverseLayout true, lays items out from the right edge, and
        // canScrollHorizontally returning false keeps this outer list from taking horizontal
        // drags, so they reach the children's inner list.
        recyclerView.layoutManager =
            object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, true) {
                override fun canScrollHorizontally(): Boolean = false
            }
        recyclerView.isFocusableInTouchMode = false
        // Blocking descendant focus, together with no focus in touch mode, keeps the children from
        // taking focus when they are tapped.
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        val adapter = HorizontalScrollAdapter(
            homeElementInterface.mainViewModel, homeElementInterface.viewModel
        )
        recyclerView.adapter = adapter
        adapter.differ.submitList(listOf(homeElementInterface.rowData))
        addToParent(recyclerView)
    }
}
