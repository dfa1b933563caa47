/*
 * Fills binder.templateAdapter from the children of templateParentTile, chosen by
 * binder.templateScrollMode. In horizontal mode every grandchild is merged into a single tile
 * tagged "ScrollHorizontal" and loaded once. In any other mode a scroll listener links the list to
 * the home swipe refresher, and then one "ScrollVertical" tile is loaded per child. Both branches
 * empty the adapter's list and data before loading, so the adapter shows only the rows from this
 * call.
 */
package org.welvoria.school.controller.adapter.home

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.ScrollMode
import org.welvoria.school.mvvm.schema.AppSchema

class TemplateScrollSetup(
    private val binder: HomeTemplateBinder,
    private val templateParentTile: TileAdapterModel
) : (Context) -> Unit {
    override fun invoke(ctx: Context) {
        if (binder.templateScrollMode == ScrollMode.Horizontal.value) {
            val childsSingle = TileAdapterModel()
            // Children A with 2 items and B with 3 items give one tile of 5 items, A's first; a
            // fresh TileAdapterModel must start with a non-null childs list.
            templateParentTile.childs!!.toList().forEach {
                childsSingle.childs!!.addAll(it.childs!!)
            }
            childsSingle.description = "ScrollHorizontal"
            binder.templateAdapter.list.clear()
            binder.templateAdapter.removeAllData()
            binder.templateAdapter.loadData(childsSingle)
        } else {
            binder.recyclerListener.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Pull-to-refresh is only enabled while the list is scrolled to its top
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    val homeR = (AppSchema.instance.homeSwipeRefresher as SwipeRefreshLayout)
                    homeR.apply {
                        // An empty list counts as being at the top, so refresh stays enabled; a
                        // first child whose top is -12 means the list is scrolled, which disables
                        // refresh.
                        val topRowVerticalPosition = if (binder.recyclerListener.childCount == 0) 0 else binder.recyclerListener.getChildAt(
                            0
                        ).top
                        isEnabled = topRowVerticalPosition >= 0
                    }
                }

                // Pull-to-refresh is disabled while the user drags the list
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val homeR = (AppSchema.instance.homeSwipeRefresher as SwipeRefreshLayout)
                    // Once dragging ends, refresh is enabled again until the next onScrolled
                    // recomputes it from the first child's top.
                    homeR.isEnabled = newState != RecyclerView.SCROLL_STATE_DRAGGING
                }

            })
            binder.templateAdapter.list.clear()
            binder.templateAdapter.removeAllData()
            // Children A with 2 items and B with 3 items give two tiles, holding 2 and 3 items, in
            // that order.
            templateParentTile.childs!!.toList().forEach {
                var childsSingle =
                    TileAdapterModel()
                childsSingle.childs!!.addAll(it.childs!!)
                childsSingle.description = "ScrollVertical"
                binder.templateAdapter.loadData(childsSingle)
            }
        }
    }

}
