/*
 * Adapter for the inner home row list. Items are submitted to an AsyncListDiffer, and each bound
 * row builds a HomeElementImp around the row's FrameLayout and its TileAdapterModel, then lets
 * HomeElementFactory create the element matching the item's event type. Item count and binding
 * both read differ.currentList, so data must arrive through the differ and not by editing a list
 * directly.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel

class HomeInnerFactoryAdapter(
    private var mainViewModel: MainViewModel,
    private var viewModel: HomeViewModel,
    private var lifecycleOwner: LifecycleOwner,
    private var fragmentManager: FragmentManager,
    private val onSuppressRcView: (Boolean) -> Unit = fun(_: Boolean) {}
) : RecyclerView.Adapter<HomeInnerFactoryAdapter.ViewHolder>() {

    // Set in onCreateViewHolder, so reading it before the first view holder is created throws.
    lateinit var rcParent: ViewGroup

    private val differCallBack = object : DiffUtil.ItemCallback<TileAdapterModel>() {
        override fun areItemsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel): Boolean =
            oldItem.serverId == newItem.serverId

        // Only id, title and cover URL are compared, so a change in any other field does not
        // trigger a rebind.
        override fun areContentsTheSame(
            oldItem: TileAdapterModel,
            newItem: TileAdapterModel
        ): Boolean = oldItem.serverId == newItem.serverId
                && oldItem.title == newItem.title
                && oldItem.coverUrl == newItem.coverUrl
    }

    val differ = AsyncListDiffer(this, differCallBack)

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.home_inner_row_itemview, parent, false)

        rcParent = parent
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The element is rebuilt from scratch on every bind, including when a recycled holder is
        // reused for another item.
        val item = differ.currentList[position]
        holder.itemView.let {
            HomeElementFactory(
                HomeElementImp(
                    context = it.context,
                    parentView = it.findViewById<FrameLayout>(R.id.fl_inner_row_parent),
                    item,
                    mainViewModel,
                    viewModel,
                    lifecycleOwner,
                    fragmentManager
                )
            ).createElement(HomeElementTypes.findByValue(item.event))
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }
}
