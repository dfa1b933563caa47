/*
 * Shows a form field whose time is picked from a dialog rather than typed. The text field is made
 * non-focusable with no cursor, and a click opens TimePickerDialog tinted with the view model's
 * base bar color. The picked time is written to the field, the field value and the select field
 * value. Init then registers the element, applies the form enabled state and reruns any pending
 * validation.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View

import com.google.android.material.textfield.TextInputEditText

import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.ui.fragment.dialogs.TimePickerDialog
import org.welvoria.school.mvvm.ui.fragment.dialogs.TimePickerInterface
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

class TimeInputElement (   formElementInterface: FormElementInterface) : BaseTextInputElement(formElementInterface) {

    var  regex: String? = null
    lateinit var  formMakerFieldData: FormMakerFieldData

    init {
        formMakerFieldData=formElementInterface.formMakerFieldData
        // Read once here and captured by the click listener, so every dialog uses the color
        // fetched at construction.
        var baseBarColor= viewModel.getBaseBarColor()
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isCursorVisible=false
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isFocusable=false

        when {
            // With no stored field value, the hint string is set as the field's actual text rather
            // than as a hint. Otherwise the displayed text comes from getSelectFieldValue, not
            // from the field value tested here.
            getFieldValue<String>(formElementInterface.formMakerFieldData.fieldName).isNullOrEmpty() -> {

                formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input)
                    .setText(formElementInterface.context.getString(R.string.form_time_input_hint))
            }

            else -> {

                formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input)
                    .setText(viewModel.getSelectFieldValue(formElementInterface.formMakerFieldData.fieldName))
            }

        }

        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val dialog = TimePickerDialog.newInstance(
                        object : TimePickerInterface {
                            override fun sendTime(time: String) {
                                textInput.setText(time)

                                // Both stores get the same string, so the restore path above,
                                // which reads the select value, shows the last picked time.
                                formElementInterface.formMakerViewModel.setFieldValue(
                                    formElementInterface.formMakerFieldData.fieldName,
                                    time
                                )
                                formElementInterface.formMakerViewModel.setSelectFieldValue(
                                    formElementInterface.formMakerFieldData.fieldName,
                                    time
                                )
                            }
                        }, color = baseBarColor )

                   dialog.show(formElementInterface.childFragmentManager, "TimePickerDialog")

                }

            })

        textInput.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && required) {
                checkValidations(
                    textInput, errorText, formElementInterface.context.getString(R.string.required_field),
              regex
                )
            }
        }

        addToFormElementMap (formMakerFieldData.fieldName ,this )


        if (formElementInterface.formMakerViewModel.formEnable){
            enableField()
        }else{
            disableField()
        }

        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName).not()){
        }
        else{
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
            validateField()
        }

    }


    /**
     * Only required fields are checked, using checkValidations with regex; optional ones always
     * return true.
     */
    override fun validateField(): Boolean {
        if (required){


            return checkValidations(textInput,errorText,
                context.getString(R.string.required_field),regex)

        } else{

            return true

        }
    }

    /**
     * Disabling hides the text field with GONE as well as disabling it; enableField reverses both.
     */
    override fun disableField() {
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).visibility=View.GONE
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input) .isEnabled=false


    }

    override fun enableField() {
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).visibility=View.VISIBLE
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input) .isEnabled=true
    }


}
