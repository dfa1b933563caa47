/*
 * Builds each row in code as a single padded TextView showing an ExerciseInfo title, so no layout
 * is inflated. The row view itself is the holder's title. The list is fixed at construction, and
 * the count always equals its size.
 */
package org.welvoria.school.view.fragment.painandgain.student.bmr

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.model.painandgain.ExerciseInfo

/** Exercises matching the search on the add-exercise page (for the day [date]). */
class BmrExerciseSearchResultAdapter(
    private val list: List<ExerciseInfo>,
    private val fragmentManager: FragmentManager,
    private val date: String
) : RecyclerView.Adapter<BmrExerciseSearchResultAdapter.ViewHolder>() {

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val title = TextView(parent.context)
        /**
         * 12 dp in pixels: at density 2.0 this is 24 px on each side; toInt truncates any
         * fraction.
         */
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        title.setPadding(padding, padding, padding, padding)
        title.setTextColor(0xFF212121.toInt())
        /**
         * Rows take the list's full width, and their height follows the text.
         */
        title.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(title)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = list[position].title
    }

    override fun getItemCount(): Int = list.size
}
