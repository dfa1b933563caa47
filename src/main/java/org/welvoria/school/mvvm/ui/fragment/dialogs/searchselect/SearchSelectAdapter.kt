/*
 * Shows the search-select sheet's items as plain text rows built in code. The list lives in
 * differ, which the sheet and ClearSearchClickListener fill with submitList, and a tap passes that
 * row's item to onClick.
 */
package org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.mvvm.data.models.local.formmaker.ItemValue

/** Items of a search-select sheet; a tap reports the item. */
class SearchSelectAdapter(private val onClick: (ItemValue) -> Unit) :
    RecyclerView.Adapter<SearchSelectAdapter.ViewHolder>() {

    /**
     * Rows count as the same item when their ids match, and are redrawn only when the text
     * changes.
     */
    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<ItemValue>() {
        override fun areItemsTheSame(oldItem: ItemValue, newItem: ItemValue) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ItemValue, newItem: ItemValue) = oldItem.text == newItem.text
    })

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val text = TextView(parent.context)
        // Twelve density-independent pixels in screen pixels, e.g. 24 px at density 2.
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.setTextColor(0xFF212121.toInt())
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(text)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.text.text = item.text
        // The listener is set again on every bind, so a reused row reports the item it now shows.
        holder.text.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = differ.currentList.size
}
