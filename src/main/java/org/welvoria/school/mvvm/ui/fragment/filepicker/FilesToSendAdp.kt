/*
 * Lists files in rows built in code, with the name taking all the width left of the remove button.
 * The adapter never changes its own list: for a row to go, onRemove must submit a new list to
 * differ.
 */
package org.welvoria.school.mvvm.ui.fragment.filepicker

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Files chosen in the file picker, one row each with its name and a remove button that calls
 * onRemove(file, position). The caller's diff callback decides which rows are the same.
 */
class FilesToSendAdp(
    private val onRemove: (FilePickerData, Int) -> Unit,
    diffCallback: DiffUtil.ItemCallback<FilePickerData>
) : RecyclerView.Adapter<FilesToSendAdp.ViewHolder>() {

    val differ = AsyncListDiffer(this, diffCallback)

    class ViewHolder(row: LinearLayout, val name: TextView, val remove: ImageButton) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val name = TextView(parent.context)
        // Zero width with weight 1 lets the name fill the row and keeps the button at its end.
        row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val remove = ImageButton(parent.context)
        remove.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        row.addView(remove)
        return ViewHolder(row, name, remove)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the file's name is shown, not its folder.
        holder.name.text = differ.currentList[position].file.name
        holder.remove.setOnClickListener {
            // The position is read at click time, because bound positions go stale once rows above
            // are removed. NO_POSITION, as for a row being removed, is ignored.
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) onRemove(differ.currentList[at], at)
        }
    }

    override fun getItemCount(): Int = differ.currentList.size
}
