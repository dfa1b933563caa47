/*
 * Builds a read-only dropdown field on the base text input layout. Tapping it opens a selection
 * through SelectInputElementClickListener, and the remove icon clears the choice. Two stores are
 * kept in step: the form value, written with setFieldValue, and the display text in the view
 * model, written with setSelectFieldValue. On restore, the form value decides whether the view
 * model's text or the hint is shown. The constructor then registers the element, applies the
 * form's enabled flag and runs any pending validation.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View
import android.widget.ImageView
import com.google.android.material.textfield.TextInputEditText
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

class SelectInputElement(formElementInterface: FormElementInterface) : BaseTextInputElement(formElementInterface) {

    /**
     * Pattern passed to checkValidations together with the required-field message; it is null
     * unless a caller sets it.
     */
    var regex: String? = null
    var formMakerFieldData: FormMakerFieldData =
        formElementInterface.formMakerFieldData

    init {
        // Make the input read-only
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).apply {
            isCursorVisible = false
            isFocusable = false
            isFocusableInTouchMode = false
        }

        formTextInputLay.findViewById<ImageView>(R.id.imvDropBoxIcon).visibility = View.VISIBLE
        // Check if a value is saved for this field
        val fieldValue =
            getFieldValue(formElementInterface.formMakerFieldData.fieldName) as CharSequence?

        // If data exists, set the text in the input
        if (!fieldValue.isNullOrEmpty()) {
            // The check reads the stored form value, which the search-select listener sets to the
            // item id. The text shown comes from the view model's select value, which holds the
            // item's text.
            formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).setText(
                viewModel.getSelectFieldValue(
                    formElementInterface.formMakerFieldData.fieldName
                )
            )
            // With a saved choice the remove icon replaces the dropdown arrow. The else branch
            // restores the arrow and puts the hint in as the field's text.
            formTextInputLay.findViewById<ImageView>(R.id.imvRemoveChoiceIcon).visibility = View.VISIBLE
            formTextInputLay.findViewById<ImageView>(R.id.imvDropBoxIcon).visibility = View.GONE
        } else { // Else set the hint
            formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).setText(
                formElementInterface.context.getString(R.string.form_select_input_hint)
            )
            formTextInputLay.findViewById<ImageView>(R.id.imvRemoveChoiceIcon).visibility = View.GONE
            formTextInputLay.findViewById<ImageView>(R.id.imvDropBoxIcon).visibility = View.VISIBLE
        }


        // The listener gets this element so its search-select callback can write back into
        // formTextInputLay, the form value and the view model.
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).setOnClickListener(
            SelectInputElementClickListener(this, formElementInterface)
        )


        // If the imvRemoveChoiceIcon is clicked
        formTextInputLay.findViewById<ImageView>(R.id.imvRemoveChoiceIcon).setOnClickListener {
            // Change the visibility of the imvRemoveChoiceIcon and imvDropBoxIcon
            formTextInputLay.findViewById<ImageView>(R.id.imvRemoveChoiceIcon).visibility = View.GONE
            formTextInputLay.findViewById<ImageView>(R.id.imvDropBoxIcon).visibility = View.VISIBLE
            // Set the default value to the input
            formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).setText(
                formElementInterface.context.getString(R.string.form_select_input_hint)
            )
            // Clear the selected value
            setFieldValue(formElementInterface.formMakerFieldData.fieldName, "")
            // Both stores are cleared, so a later rebuild of this element falls into the hint
            // branch.
            viewModel.setSelectFieldValue(formElementInterface.formMakerFieldData.fieldName,"")
            // This field is linked to another field, so we also remove its saved value
            setFieldValue(formElementInterface.formMakerFieldData.linkedField, "")
        }


        // Validate the field when it loses focus
        textInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Validation runs only on focus loss and only for required fields.
                if (!hasFocus) {

                    // Check Required
                    if (required)
                        checkValidations(
                            textInput, errorText,
                            formElementInterface.context.getString(R.string.required_field),
                            regex
                        )
                }
            }

        }

        // Add this element to the map
        addToFormElementMap(formMakerFieldData.fieldName, this)

        // enableField and disableField change only the edit text's isEnabled; the icons keep their
        // state and listeners.
        if (formElementInterface.formMakerViewModel.formEnable) {
            enableField()
        } else {
            disableField()
        }

        // A pending entry is removed before validateField runs, so the validation is shown once
        // for this build and is not repeated when the element is built again.
        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName)){
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
             validateField()
        }

        // Only an exact hint is prefixed with the field title. For example, title "City" and hint
        // "Select" give "City Select". A restored choice is left as it is.
        if (formElementInterface.moduleMode) {
            if (formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).text.toString() == formElementInterface.context.getString(
                    R.string.form_select_input_hint
                )
            ) {
                formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).setText(
                    formElementInterface.formMakerFieldData.title + " " + formElementInterface.context.getString(
                        R.string.form_select_input_hint
                    )
                )
            }
        }
    }


    /**
     * Non-required fields always pass; required ones return the result of checkValidations.
     */
    override fun validateField(): Boolean = if (required) {
        checkValidations(
            textInput, errorText,
            context.getString(R.string.required_field),
            regex
        )
    } else true

    override fun disableField() {
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isEnabled = false
    }

    override fun enableField() {
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isEnabled = true
    }
}
