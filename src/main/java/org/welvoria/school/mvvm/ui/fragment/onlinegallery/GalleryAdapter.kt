/*
 * Shows a strip of square thumbnails fed through an AsyncListDiffer. A tap passes the thumbnail's
 * position back through onItemClicked.
 */
package org.welvoria.school.mvvm.ui.fragment.onlinegallery

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.model.FullTiles

/** Thumbnails under the gallery pager; a tap reports the position to show. */
class GalleryAdapter(private val onItemClicked: (Int) -> Unit) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<FullTiles>() {
        // Tiles match by serverId and count as unchanged while coverUrl stays the same.
        override fun areItemsTheSame(oldItem: FullTiles, newItem: FullTiles) = oldItem.serverId == newItem.serverId
        override fun areContentsTheSame(oldItem: FullTiles, newItem: FullTiles) = oldItem.coverUrl == newItem.coverUrl
    })

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // This is 72 dp in pixels, so at density 2.0 each square is 144 px. The padding of 4 below
        // is in raw pixels.
        val size = (72 * parent.resources.displayMetrics.density).toInt()
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(size, size)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setPadding(4, 4, 4, 4)
        return ViewHolder(image)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = differ.currentList[position]
        Glide.with(holder.image).load(item.coverUrl.getFullUrl()).into(holder.image)
        // The position is read when the tap happens rather than captured at bind, so it follows
        // items that moved without a rebind.
        holder.image.setOnClickListener { onItemClicked(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = differ.currentList.size
}
