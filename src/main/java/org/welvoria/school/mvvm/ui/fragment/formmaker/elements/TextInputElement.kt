/*
 * Binds one editable text field of a generated form to its value in the form view model. It
 * restores any saved value and writes every edit back. The init block wires listeners, registers
 * the element in the form element map and applies the form-wide enabled state. Only after that
 * does it revalidate a field left pending in the view model's validation map. validateField picks
 * its check from the required flag and the input type.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

open class TextInputElement (formElementInterface: FormElementInterface) : BaseTextInputElement(formElementInterface) {
    var   regex: String? = null
    lateinit var  formMakerFieldData: FormMakerFieldData

    init {
        formMakerFieldData=formElementInterface.formMakerFieldData
        when {
            // An empty or missing stored value shows the placeholder hint; otherwise the stored
            // string is put back into the field.
            getFieldValue<String>(formElementInterface.formMakerFieldData.fieldName).isNullOrEmpty() -> {
                textInput.hint = formElementInterface.context.getString(R.string.form_text_input_hint)
            }
            else -> {
                textInput.setText(getFieldValue<String>(formElementInterface.formMakerFieldData.fieldName))

            }
        }

        // The watcher is added after the initial setText, so restoring a saved value does not
        // trigger validation or write it back.
        textInput.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validation runs on the new text before it is stored, and its Boolean result is
                // dropped, so typing never blocks the write.
                validateField()
                setFieldValue(formElementInterface.formMakerFieldData.fieldName, s.toString() ?: "")
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

        // On leaving a required field, only the required-plus-regex check runs, even for number or
        // national code fields.
        textInput.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && required) {
                checkValidations(
                    textInput, errorText, formElementInterface.context.getString(R.string.required_field),
                    regex
                )
            }
        }

        addToFormElementMap (formMakerFieldData.fieldName ,this)

        if (formElementInterface.formMakerViewModel.formEnable){
            enableField()
        }else{
            disableField()
        }


        // Only when the validation map already lists this field is the entry removed and the field
        // validated at once; otherwise nothing happens.
        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName).not()){

        }
        else{
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
            validateField()
        }


        // Runs last, so in module mode the field title replaces the placeholder hint set above,
        // even when a value is present.
        if (formElementInterface.moduleMode){
            textInput.hint=formElementInterface.formMakerFieldData.title
        }
    }


    /**
     * Returns true when the text passes. A required national code goes to checkNationalCode, a
     * required number with a min or max goes to checkMinAndMax, and anything else required goes to
     * checkValidations with regex. Optional text passes without the regex.
     */
    override fun validateField(): Boolean {
        return if (required){
            if (inputType==FormInputTypes.NATIONAL_CODE.value){
                 checkNationalCode(textInput,errorText,
                     context.getString(R.string.required_field),
                     context.getString(R.string.national_code_invalid)
                 )
            }else{
                if (inputType==FormInputTypes.NUMBER.value){
                    // Example: a required NUMBER with minNumber set and maxNumber null still takes
                    // the range check, and the regex is skipped.
                    if (minNumber!=null||maxNumber!=null){
                        checkMinAndMax(
                            textInput,
                            errorText,
                            context.getString(R.string.number_wrong),
                            minNumber,
                            maxNumber
                        )
                    }else{
                        checkValidations(textInput,errorText,
                            context.getString(R.string.required_field),regex)
                    }
                }
                else{
                    checkValidations(textInput,errorText,
                        context.getString(R.string.required_field),regex)
                }

            }

        } else{
            if (inputType==FormInputTypes.NATIONAL_CODE.value){
                // Assumes non-null text; an empty optional national code is accepted without
                // calling checkNationalCode.
                if (textInput.text!!.isNotEmpty()){
                    checkNationalCode(textInput,errorText,
                        context.getString(R.string.required_field),
                        context.getString(R.string.national_code_invalid)
                    )
                }else{
                    true
                }
            }
            else{
                if (inputType==FormInputTypes.NUMBER.value){
                    if (minNumber!=null||maxNumber!=null){
                        checkMinAndMax(
                            textInput,
                            errorText, context.getString(R.string.number_wrong),minNumber,maxNumber
                        )
                    }
                    else{
                        true
                    }
                }
                else{
                    true
                }

            }

        }
    }

    /**
     * Only toggles the enabled state; the field stays visible, unlike in the time element.
     */
    override fun disableField() {
        textInput.isEnabled=false
    }

    override fun enableField() {
        textInput.isEnabled=true
    }


}
