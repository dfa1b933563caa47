/*
 * Builds a phone-number text field for a generated form. Input is capped at 11 characters on the
 * phone keypad, and a stored value is restored into the field. Each edit is written back with
 * setFieldValue under the field's name. Required fields are checked on every edit and on focus
 * loss with the mobile error text. validateField instead checks against regex with the
 * required-field text.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

class MobileInputElement(formElementInterface: FormElementInterface) : BaseTextInputElement(formElementInterface) {
    var formMakerFieldData: FormMakerFieldData = formElementInterface.formMakerFieldData
    override var maxLength = 11
    /**
     * Eleven characters: a leading 0, a non-zero digit, then nine digits. For example, 01234567890
     * matches, but 00234567890 fails on its second digit.
     */
    var regex : String ?= "^0[1-9]{1}[0-9]{9}$"
    init {


        // Clearing first leaves the length limit as the only filter on the input.
        inputFilter.clear()
        inputFilter.add(InputFilter.LengthFilter(maxLength))
        textInput.inputType = InputType.TYPE_CLASS_PHONE
        textInput.filters = inputFilter.toTypedArray()
        // The stored value is restored before the watcher below is attached, so filling it in
        // writes nothing back and runs no validation.
        if (!(getFieldValue(formElementInterface.formMakerFieldData.fieldName) as CharSequence?).isNullOrEmpty())
            textInput.setText(getFieldValue(formElementInterface.formMakerFieldData.fieldName) as CharSequence?)

        textInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (required)
                    checkValidations(textInput, errorText, formElementInterface.context.getString(R.string.mobile_error_text))
                setFieldValue(
                    formElementInterface.formMakerFieldData.fieldName,
                    p0.toString()
                )
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
        textInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus && required) {
                    checkValidations(textInput, errorText, formElementInterface.context.getString(R.string.mobile_error_text))
                }
            }

        }
        // Registering the element in the form element map happens after the listeners are set up.
        addToFormElementMap(
            formMakerFieldData.fieldName,
            this
        )
        if (formElementInterface.formMakerViewModel.formEnable)
            enableField()
        else
            disableField()

        // The pending entry is removed before validating, so it triggers validation here only
        // once.
        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName)) {
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
            validateField()
        }

    }

    override fun validateField(): Boolean {
        // Fields that are not required always pass without their text being checked.
        return if (required) {
            checkValidations(
                textInput,
                errorText,
                context.getString(R.string.required_field),
                regex
            )
        } else
            true
    }

    override fun disableField() {
        textInput.isEnabled = false
    }

    override fun enableField() {
        textInput.isEnabled = true
    }
}
