/*
 * Adapts a list of TileAdapterModel cards for one template row. Callers fill the list through
 * differ, which diffs each new list against the current one and notifies this adapter.
 * onCreateViewHolder inflates row_tile_template into an InnerTemplateHolder that is given both
 * view models in a map, and onBindViewHolder hands the holder the item at its position.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.template

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R
import org.welvoria.school.controller.adapter.home.HomeBaseAdp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface

/**
 * Template cards of one template row. Each card is drawn by HomeBaseAdp.InnerTemplateHolder on
 * the row_tile_template layout, as the older MoreAdapter path does.
 */
class TemplateInnerAdapter(
    private val homeElementInterface: HomeElementInterface,
    val templateApi: String,
    val apiAddress: String,
    val onRemoveCallTemplateApi: ((position: Int) -> Unit?)? = {}
) : RecyclerView.Adapter<HomeBaseAdp.InnerTemplateHolder>() {

    private val differCallBack = object : DiffUtil.ItemCallback<TileAdapterModel>() {
        // An item counts as the same only when oldItem equals newItem; only for such pairs does
        // areContentsTheSame then decide, by serverId, title and coverUrl, whether the card is
        // rebound.
        override fun areItemsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel): Boolean =
            oldItem.serverId == newItem.serverId && oldItem.title == newItem.title
                    && oldItem.coverUrl == newItem.coverUrl
    }

    // AsyncListDiffer computes the diff off the main thread and dispatches the changes to this
    // adapter; currentList is the only list that getItemCount and onBindViewHolder read.
    val differ = AsyncListDiffer(this, differCallBack)

    // parent is passed to inflate for its layout params, but attachToRoot is false because
    // RecyclerView attaches the item view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeBaseAdp.InnerTemplateHolder =
        HomeBaseAdp.InnerTemplateHolder(
            mapOf(
                "mainViewModel" to homeElementInterface.mainViewModel,
                "viewModel" to homeElementInterface.viewModel
            ),
            LayoutInflater.from(parent.context).inflate(R.layout.row_tile_template, parent, false)
        )

    override fun onBindViewHolder(holder: HomeBaseAdp.InnerTemplateHolder, position: Int) {
        // position indexes differ.currentList, the same list whose size getItemCount reports, so
        // it stays in range after a diff.
        holder.bindData(differ.currentList[position], emptyList())
    }

    override fun getItemCount(): Int = differ.currentList.size
}
