/*
 * Shows the attached files through FilesToSendAdp, fed by an observer on
 * FormMakerViewModel.attachFilePickerList. Removing a file writes a shorter list back to that
 * LiveData, and the observer then redraws. enableField and disableField only switch whether
 * removal works.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilesToSendAdp
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

/**
 * The form's attached files (FormMakerViewModel.attachFilePickerList, filled by the attach button):
 * one row each, with a remove button while the form is editable.
 */
class AttachHolderElement(private val formElementInterface: FormElementInterface) : FormElement(formElementInterface) {
    private var editable = true
    private val viewModel = formElementInterface.formMakerViewModel
    /**
     * postValue updates later, so the row disappears once the observer receives the new list.
     * While the form is not editable, the tap does nothing.
     */
    private val adapter = FilesToSendAdp({ file, _ ->
        if (editable) viewModel.attachFilePickerList.postValue(viewModel.attachFilePickerList.value.orEmpty() - file)
    }, object : DiffUtil.ItemCallback<FilePickerData>() {
        // Rows are the same when they point at the same file.
        override fun areItemsTheSame(oldItem: FilePickerData, newItem: FilePickerData) = oldItem.file == newItem.file
        override fun areContentsTheSame(oldItem: FilePickerData, newItem: FilePickerData) = oldItem == newItem
    })

    init {
        val list = RecyclerView(formElementInterface.context)
        list.layoutManager = LinearLayoutManager(formElementInterface.context)
        list.adapter = adapter
        addToParent(list)
        viewModel.attachFilePickerList.observe(formElementInterface.lifecycleOwner) { adapter.differ.submitList(it) }
        // Starts out matching the form's current state.
        if (viewModel.formEnable) enableField() else disableField()
    }

    /**
     * Attachments never stop the form from being sent.
     */
    override fun validateField(): Boolean = true

    override fun enableField() {
        editable = true
    }

    override fun disableField() {
        editable = false
    }
}
