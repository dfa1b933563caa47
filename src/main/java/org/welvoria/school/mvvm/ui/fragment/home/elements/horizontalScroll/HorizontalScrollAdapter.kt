/*
 * Shows a horizontal row of tiles. Each tile is sized in pixels from its model and has its cover
 * image loaded with a shimmer holder. A tile with child tiles also gets a nested horizontal list,
 * backed by an InnerHorizontalScrollAdapter and fed through that adapter's differ. Callers fill
 * this adapter through differ.submitList, because binding and the item count both read
 * differ.currentList. The two view models are handed unchanged to every inner adapter.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.horizontalScroll

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.home.InnerHorizontalScrollAdapter
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class HorizontalScrollAdapter(
    private val mainViewModel: MainViewModel,
    private val viewModel: HomeViewModel
) :
    RecyclerView.Adapter<HorizontalScrollAdapter.ViewHolder>() {

    /**
     * The differ uses these two checks to decide moves and rebinds: item identity here is full
     * equality of the models, and content sameness is judged only by serverId.
     */
    private val differCallBck = object : DiffUtil.ItemCallback<TileAdapterModel>() {
        override fun areItemsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: TileAdapterModel,
            newItem: TileAdapterModel
        ): Boolean {
            return oldItem.serverId == newItem.serverId
        }
    }
    /**
     * Owns the displayed list: submitList diffs on a background thread and dispatches the
     * resulting updates to this adapter.
     */
    val differ = AsyncListDiffer(this, differCallBck)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_horizontal_scroll_itemview, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            val element = differ.currentList[position]
            val linear = itemView.findViewById<ConstraintLayout>(R.id.ll_tile_simple)
            // The existing params object is changed in place and set back, so the container is
            // laid out again at the tile's own pixel width and height.
            val lp = linear.layoutParams
            lp.width = element.tileImageWidth
            lp.height = element.tileImageHeight
            itemView.findViewById<ConstraintLayout>(R.id.ll_tile_simple).layoutParams = lp
            val image = itemView.findViewById<AppCompatImageView>(R.id.img_tile_simple)
            // These params are read from img_tile_simple, resized, and then set on the background
            // image view img_bg_tile_simple.
            val ilp = image.layoutParams
            ilp.width = element.tileImageWidth
            ilp.height = element.tileImageHeight
            itemView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).layoutParams = ilp
            // FIT_XY stretches the cover to exactly the tile's width and height and ignores its
            // aspect ratio.
            itemView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).scaleType =
                ImageView.ScaleType.FIT_XY
            itemView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).loadImage(
                MApp.applicationContext(),
                element.coverUrl, itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder), itemView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple)
            )
            // Rows are recycled, so both branches set visibility: a view reused from a tile with
            // children must be hidden again when the new tile has none or a null list.
            if (element.childs != null && element.childs !!.isNotEmpty()) {
                val sublist = element.childs!!.toList()

                // Vertical scrolling is reported as unavailable, so the nested list only moves
                // sideways.
                val layoutManager1 = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                layoutManager1.orientation = RecyclerView.HORIZONTAL
                // With reverseLayout on a horizontal list, the first child is placed at the end
                // edge, so in a left-to-right layout the children run from right to left.
                layoutManager1.reverseLayout = true
                itemView.findViewById<RecyclerView>(R.id.rc_simple_row).visibility = View.VISIBLE
                itemView.findViewById<RecyclerView>(R.id.rc_simple_row).layoutManager = layoutManager1
                // A fresh inner adapter is built on every bind, and the copied child list is
                // submitted before the adapter is attached to the view.
                val mainAdapter = InnerHorizontalScrollAdapter(mainViewModel, viewModel)
                mainAdapter.differ.submitList(sublist)
                itemView.findViewById<RecyclerView>(R.id.rc_simple_row).adapter = mainAdapter
            } else {
                itemView.findViewById<RecyclerView>(R.id.rc_simple_row).visibility = View.GONE
            }



        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
