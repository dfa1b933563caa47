/*
 * Draws each RowAdapterModel in differ as one horizontal RecyclerView. Each bind gives that list a
 * new HomeInnerFactoryAdapter with the shared view models, lifecycle owner and fragment manager,
 * and submits a copy of the row's items to it.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel

/**
 * Rows of a home page. Each row is a horizontal list whose tiles are drawn by
 * HomeInnerFactoryAdapter (one home element per tile).
 */
class HomeMainAdapter(
    private var mainViewModel: MainViewModel,
    private var viewModel: HomeViewModel,
    private var lifecycleOwner: LifecycleOwner,
    private var fragmentManager: FragmentManager,
    private val onSuppressRcView: (Boolean) -> Unit = fun(_: Boolean) {}
) : RecyclerView.Adapter<HomeMainAdapter.ViewHolder>() {

    private val differCallBack = object : DiffUtil.ItemCallback<RowAdapterModel>() {
        // Rows are matched by equals; a matched row is rebound only when its items differ.
        override fun areItemsTheSame(oldItem: RowAdapterModel, newItem: RowAdapterModel): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: RowAdapterModel, newItem: RowAdapterModel): Boolean =
            oldItem.items == newItem.items
    }

    val differ = AsyncListDiffer(this, differCallBack)

    inner class ViewHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rc = RecyclerView(parent.context)
        rc.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Tiles of a row stand side by side from the right, like the other horizontal home lists.
        rc.layoutManager = object : LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, true) {
            // Rows never scroll vertically themselves, which leaves vertical swipes to the page
            // list.
            override fun canScrollVertically(): Boolean = false
        }
        return ViewHolder(rc)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new adapter per bind keeps a reused holder from showing the previous row's tiles.
        // onSuppressRcView, a no-op by default, is passed unchanged to every tile adapter.
        val inner = HomeInnerFactoryAdapter(
            mainViewModel, viewModel, lifecycleOwner, fragmentManager, onSuppressRcView
        )
        holder.recyclerView.adapter = inner
        // toList submits a copy, so later changes to the row's items do not alter the list the
        // tiles show.
        inner.differ.submitList(differ.currentList[position].items.toList())
    }

    override fun getItemCount(): Int = differ.currentList.size
}
