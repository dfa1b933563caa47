/*
 * Turns each FormMakerFieldData in differ into a form element. Every bind clears a plain frame and
 * has FormElementFactory build the element for the field's input type inside it, passing the form
 * id, view model and navigation the element may need.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementFactory
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementImp
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerViewModel

/**
 * The form's fields: each row is built by FormElementFactory from its field data. onListBound runs
 * once the last row has been built.
 */
class FormMakerAdapter(
    private val formId: Int,
    private val viewModel: FormMakerViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val fragmentManager: FragmentManager,
    private val fragmentNavigation: BaseFragment.FragmentNavigation,
    private val moduleMode: Boolean,
    private val onListBound: () -> Unit
) : RecyclerView.Adapter<FormMakerAdapter.ViewHolder>() {

    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<FormMakerFieldData>() {
        // Fields are the same row when their fieldName matches. A field that changed by equals is
        // rebound, and so rebuilt.
        override fun areItemsTheSame(oldItem: FormMakerFieldData, newItem: FormMakerFieldData) =
            oldItem.fieldName == newItem.fieldName
        override fun areContentsTheSame(oldItem: FormMakerFieldData, newItem: FormMakerFieldData) = oldItem == newItem
    })

    class ViewHolder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    /**
     * The frame wraps its height, so each row is as tall as the element built in it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val frame = FrameLayout(parent.context)
        frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(frame)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val field = differ.currentList[position]
        // The holder may be reused from another field, whose views are dropped here.
        holder.frame.removeAllViews()
        FormElementFactory(
            FormElementImp(
                holder.frame.context, holder.frame, field, formId, viewModel,
                lifecycleOwner, fragmentManager, fragmentNavigation, moduleMode
            )
        ).createElement(FormInputTypes.findByValue(field.inputtype))
        // Runs every time the last position is bound, e.g. position 4 of five fields, so scrolling
        // back to it calls onListBound again. An empty list never calls it.
        if (position == differ.currentList.size - 1) onListBound()
    }

    override fun getItemCount(): Int = differ.currentList.size
}
