/*
 * Shows attached files as rows built in code: a name that takes the spare width and a remove
 * button. ListAdapter diffs each new list on a background thread. A click hands the item and its
 * current position to onRemove, which is left to change the list.
 */
package org.welvoria.school.v2.ui.feedback

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/** Files attached to a feedback: one row per file with its name and a remove button. */
class FilesAdapter(private val onRemove: (File, Int) -> Unit) :
    ListAdapter<File, FilesAdapter.ViewHolder>(object : DiffUtil.ItemCallback<File>() {
        /**
         * File equality compares abstract paths, so two File objects for the same path count as
         * the same item.
         */
        override fun areItemsTheSame(oldItem: File, newItem: File) = oldItem == newItem
        override fun areContentsTheSame(oldItem: File, newItem: File) = oldItem.path == newItem.path
    }) {

    class ViewHolder(val row: LinearLayout, val name: TextView, val remove: ImageButton) :
        RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val name = TextView(context)
        /**
         * Width 0 with weight 1 lets the name fill the space left of the remove button.
         */
        row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val remove = ImageButton(context)
        remove.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        row.addView(remove)
        return ViewHolder(row, name, remove)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = getItem(position)
        holder.name.text = file.name
        holder.remove.setOnClickListener {
            // The position is read at click time, so rows that moved after binding still report
            // their own item. A row on its way out reports NO_POSITION and is ignored.
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) onRemove(getItem(at), at)
        }
    }
}
