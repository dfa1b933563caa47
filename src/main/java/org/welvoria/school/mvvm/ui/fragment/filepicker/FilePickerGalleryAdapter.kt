/*
 * Shows gallery pictures in cells built in code, and keeps the selection on the GalleryPics
 * objects themselves. A tap flips isSelected, redraws the changed cells and calls fn for each
 * change, so the caller can keep its own list of picked paths in step.
 */
package org.welvoria.school.mvvm.ui.fragment.filepicker

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.welvoria.school.mvvm.ui.fragment.discuss.GalleryPics

/**
 * Grid of the device's photos and videos in the file picker. A tap selects or unselects a picture
 * (only one at a time unless multiSelect(true)) and reports (selected, path) through fn. Cells
 * without a path are blank padding.
 */
class FilePickerGalleryAdapter(
    context: Context?,
    initialList: List<GalleryPics>?,
    private val fn: (Boolean, String) -> Unit
) : RecyclerView.Adapter<FilePickerGalleryAdapter.ViewHolder>() {

    private var multiSelect = false

    private val differCallBack = object : DiffUtil.ItemCallback<GalleryPics>() {
        // GalleryPics does not override equals, so two items are the same only when they are the
        // same object.
        override fun areItemsTheSame(oldItem: GalleryPics, newItem: GalleryPics) = oldItem == newItem
        override fun areContentsTheSame(oldItem: GalleryPics, newItem: GalleryPics) =
            oldItem.path == newItem.path && oldItem.isSelected == newItem.isSelected
    }

    val differ = AsyncListDiffer(this, differCallBack)

    init {
        // A null list leaves the grid empty until differ is given one.
        if (initialList != null) differ.submitList(initialList)
    }

    fun multiSelect(enable: Boolean) {
        multiSelect = enable
    }

    class ViewHolder(val cell: FrameLayout, val image: ImageView) : RecyclerView.ViewHolder(cell)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * A cell's height is a third of the list's width, e.g. 360 px for 1080 px, or 300 px when
         * the list has no width yet.
         */
        val size = parent.width / 3
        val cell = FrameLayout(parent.context)
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else 300)
        cell.setPadding(2, 2, 2, 2)
        val image = ImageView(parent.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return ViewHolder(cell, image)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = differ.currentList[position]
        val path = item.path
        // Reused holders are cleared here, so a padding cell shows nothing and ignores taps.
        if (path.isNullOrEmpty()) {
            holder.image.setImageDrawable(null)
            holder.cell.setBackgroundColor(Color.TRANSPARENT)
            holder.cell.setOnClickListener(null)
            return
        }
        Glide.with(holder.image).load(path).into(holder.image)
        // A selected cell shows its blue background through the padding and through the faded
        // image.
        holder.cell.setBackgroundColor(if (item.isSelected) Color.parseColor("#FF2196F3") else Color.TRANSPARENT)
        holder.image.alpha = if (item.isSelected) 0.6f else 1f
        holder.cell.setOnClickListener {
            val selected = !item.isSelected
            // In single-select mode, every other selected item is unselected and reported with
            // false before this one is reported with true. Their paths are non-null because only
            // cells with a path get a listener.
            if (selected && !multiSelect) {
                differ.currentList.forEachIndexed { index, other ->
                    if (other.isSelected && other !== item) {
                        other.setSelected(false)
                        fn(false, other.path!!)
                        notifyItemChanged(index)
                    }
                }
            }
            // A tap on a selected item only unselects it; other items are left alone.
            item.setSelected(selected)
            notifyItemChanged(holder.adapterPosition)
            fn(selected, path)
        }
    }

    override fun getItemCount(): Int = differ.currentList.size
}
