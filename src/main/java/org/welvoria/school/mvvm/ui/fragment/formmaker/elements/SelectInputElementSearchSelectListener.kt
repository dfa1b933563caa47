/*
 * Handles a pick from the select search list. It puts the item's text into the field, stores the
 * item's id as the form value and its text as the view model's select value, clears the linked
 * field, posts an event, then swaps the dropdown arrow for the remove icon. It reaches the element
 * and the field data through the SelectInputElementClickListener it wraps. As an (ItemValue) ->
 * Unit it can be passed wherever a selection callback is expected.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View
import android.widget.ImageView
import com.google.android.material.textfield.TextInputEditText
import org.welvoria.school.R
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.mvvm.data.models.local.formmaker.ItemValue
import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.greenrobot.eventbus.EventBus

internal class SelectInputElementSearchSelectListener(
    private val clickListener: SelectInputElementClickListener
) : (ItemValue) -> Unit {
    override fun invoke(it: ItemValue) {
        clickListener.selectInputElement.formTextInputLay
            .findViewById<TextInputEditText>(R.id.et_form_text_input).setText(
            it.text
        )
        // The id goes into the form, while the text is kept apart so SelectInputElement can show
        // it when rebuilt.
        clickListener.selectInputElement.setFieldValue(
            clickListener.formElementInterface.formMakerFieldData.fieldName,
            it.id.toString()
        )
        clickListener.selectInputElement.viewModel.setSelectFieldValue(
            clickListener.formElementInterface.formMakerFieldData.fieldName,
            it.text.toString()
        )

        // Clear the linked field and notify that the selection changed
        clickListener.selectInputElement.setFieldValue(
            clickListener.formElementInterface.formMakerFieldData.linkedField,
            ""
        )
        // Posts on the default EventBus an ActionEvent with the SELECT_PROVINCE value and an empty
        // second argument.
        EventBus.getDefault().post(
            ActionEvent(
                FormInputTypes.SELECT_PROVINCE.value,""
            )
        )

        // This icon swap matches the saved-choice state that SelectInputElement sets on restore.
        clickListener.selectInputElement.formTextInputLay
            .findViewById<ImageView>(R.id.imvDropBoxIcon).visibility =
            View.GONE
        clickListener.selectInputElement.formTextInputLay
            .findViewById<ImageView>(R.id.imvRemoveChoiceIcon).visibility =
            View.VISIBLE
    }
}
