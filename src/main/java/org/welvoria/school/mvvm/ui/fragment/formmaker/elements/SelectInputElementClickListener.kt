/*
 * Opens the search-select sheet for a select field. The item picked there comes back through
 * SelectInputElementSearchSelectListener, which wraps this listener.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View
import org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.SearchSelectDialog
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

/** A tap on a select field opens the search-select sheet over the field's items. */
internal class SelectInputElementClickListener(
    val selectInputElement: SelectInputElement,
    val formElementInterface: FormElementInterface
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Taps do nothing while the form is disabled.
        if (!selectInputElement.viewModel.formEnable) return
        // Shown in the form's child fragment manager, with the field's name and data passed along
        // with the listener.
        SearchSelectDialog.newInstance(
            formElementInterface.formMakerFieldData.fieldName,
            formElementInterface.formMakerFieldData,
            SelectInputElementSearchSelectListener(this)
        ).show(formElementInterface.childFragmentManager, "SearchSelectDialog")
    }
}
