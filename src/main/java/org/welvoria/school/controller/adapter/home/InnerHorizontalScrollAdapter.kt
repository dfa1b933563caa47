/*
 * Shows a horizontal strip of home tiles whose list lives in an AsyncListDiffer, so callers update
 * it through differ and the item count follows differ.currentList. Each bind sizes both the tile
 * container and its image to the item's tileImageWidth and tileImageHeight in pixels. It then
 * loads the cover with a shimmer placeholder and routes clicks to eventClick with the
 * MainViewModel. Finally it passes HomeViewModel a fresh TileAdapterModel holding the bound
 * ImageView and cover URL, keyed by page and server id.
 */
package org.welvoria.school.controller.adapter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_home_inner_horizontal_scroll_itemview.view.*

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class InnerHorizontalScrollAdapter(private val mainViewModel: MainViewModel, private val viewModel: HomeViewModel) : RecyclerView.Adapter<InnerHorizontalScrollAdapter.ViewHolder>() {

    private val differCallBack = DifferCallBack()

    /**
     * Public so callers can submit new lists, which are diffed off the main thread before the
     * adapter is notified.
     */
    val differ: AsyncListDiffer<TileAdapterModel> = AsyncListDiffer(this, differCallBack)

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_home_inner_horizontal_scroll_itemview, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val scrollData = differ.currentList[position]

        holder.itemView.run {

            // Container and image get the same pixel size, and FIT_XY then stretches the cover to
            // exactly that box, ignoring its aspect ratio.
            val params = ll_tile_simple.layoutParams as ViewGroup.LayoutParams

            params.width = scrollData.tileImageWidth
            params.height = scrollData.tileImageHeight

            ll_tile_simple.layoutParams = params

            val imgLpm = img_tile_simple.layoutParams as ViewGroup.LayoutParams
            imgLpm.width = scrollData.tileImageWidth
            imgLpm.height = scrollData.tileImageHeight

            img_tile_simple.layoutParams = imgLpm
            img_tile_simple.scaleType = ImageView.ScaleType.FIT_XY

            // The shimmer holder and the image view are both handed to loadImage, which manages
            // the placeholder while the cover loads.
            img_tile_simple.loadImage(MApp.applicationContext(), scrollData.coverUrl, shimmer_holder, img_tile_simple)

            // The lambda captures this bind's scrollData, and rebinding the view replaces the
            // listener, so a recycled view never fires a stale item's click.
            img_tile_simple.setOnClickListener {
                scrollData.eventClick(mainViewModel)
            }

            // A new model is built on every bind. For example, with pageId 3 and serverId 42 the
            // key is "page3_42", so rebinding the same tile passes the same key with the newest
            // ImageView.
            val tileAdapterModel = TileAdapterModel()
            tileAdapterModel.imageView = img_tile_simple
            tileAdapterModel.coverUrl = scrollData.coverUrl

            viewModel.saveViewObject("page${viewModel.pageId}_${scrollData.serverId}", tileAdapterModel)
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Items count as the same entry when they are equal by ==, and matching entries count as
     * unchanged when their serverId values match.
     */
    private class DifferCallBack : DiffUtil.ItemCallback<TileAdapterModel>() {
        override fun areItemsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel) = newItem == oldItem
        override fun areContentsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel) = newItem.serverId == oldItem.serverId
    }

}
