/*
 * Builds a date field on top of BaseTextInputElement whose text box cannot be typed into; a click
 * is handed to DateInputElementClickListener, and the picked date comes back through
 * DateInputElementDateListener. The constructor sets the allowed range first, then locks the box
 * and shows the hint, then restores any saved value. After that it wires the listeners, registers
 * the element, applies the form's enabled state and re-runs pending validation. The range defaults
 * to 100 years before today through 10 years after today in the Persian calendar, and form
 * properties can replace either end.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import ir.hamsaa.persiandatepicker.util.PersianCalendar
import org.welvoria.school.R
import org.welvoria.school.controller.utils.getPDateTwoDigitFormat
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.other.enums.FormProperties
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

class DateInputElement(formElementInterface: FormElementInterface) :
    BaseTextInputElement(formElementInterface) {

    var regex: String? = null
    var formMakerFieldData: FormMakerFieldData = formElementInterface.formMakerFieldData

    var dateDelimiter: String = "/"
    var minDate: String = ""
    var maxDate: String = ""

    private var calendar: PersianCalendar = PersianCalendar()

    var minYear: Int
    var maxYear: Int

    init {
        // With a current date of 1402/5/3, the raw string is "1302/5/3" before
        // getPDateTwoDigitFormat formats it; maxDate would start from "1412/5/3".
        minDate =
            getPDateTwoDigitFormat(
                dateDelimiter,
                "${calendar.persianYear-100}${dateDelimiter}${calendar.persianMonth}$dateDelimiter${calendar.persianDay}"
            )
        maxDate =
            getPDateTwoDigitFormat(
                dateDelimiter,
                "${calendar.persianYear+10}$dateDelimiter${calendar.persianMonth}$dateDelimiter${calendar.persianDay}"
            )
        // The computed defaults are passed in as the second argument, so a MIN_DATE or MAX_DATE
        // property from the form definition replaces them.
        minDate = getProperty(FormProperties.MIN_DATE.value, minDate)
        maxDate = getProperty(FormProperties.MAX_DATE.value, maxDate)

        // The year is the text before the first delimiter, so "1302/05/03" gives 1302; a property
        // value that does not start with digits makes toInt throw.
        minYear = ((minDate).split(dateDelimiter)[0]).toInt()
        maxYear = ((maxDate).split(dateDelimiter)[0]).toInt()

        // The value is chosen with a date picker, so typing into the field is turned off
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isCursorVisible =
            false
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isFocusable =
            false
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isFocusableInTouchMode =
            false
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isEnabled = false
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isClickable =
            false

        // The hint is set as real text, not as a hint; the module-mode check at the end compares
        // against this same string.
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).setText(
            formElementInterface.context.getString(R.string.form_date_input_hint)
        )


        // A stored value for this field name replaces the hint text; the cast expects the value to
        // be a String.
        getFieldValue<Any>(formMakerFieldData.fieldName)?.let {
            textInput.setText(it as String)
        }
        // The listener receives this element and exposes it as element, which the date listener
        // later uses to write the picked date back.
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input)
            .setOnClickListener(DateInputElementClickListener(this))
        textInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // Only required fields are checked when focus is lost; optional ones are never
                // checked here.
                if (!hasFocus && required) {
                    checkValidations(
                        editTextView = textInput,
                        errorTextView = errorText,
                        errorText = formElementInterface.context.getString(R.string.required_field),
                        regex = regex
                    )
                }
            }
        }
        // The element is registered under its field name so that others can look it up.
        addToFormElementMap(formMakerFieldData.fieldName, this)


        if (formElementInterface.formMakerViewModel.formEnable) {
            enableField()
        } else {
            disableField()
        }

        // An entry left in the validation map for this field name is removed, and the field is
        // validated again when it is built.
        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName)) {
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
            validateField()
        }

        // In module mode, a box that is empty or still shows the hint shows the field title
        // instead, falling back to the hint when there is no title.
        if (formElementInterface.moduleMode) {
            val tempTitle =
                if (formMakerFieldData.title.isNullOrEmpty()) formElementInterface.context.getString(R.string.form_date_input_hint) else formMakerFieldData.title!!
            if (formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).text.toString()
                    .isEmpty() || formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).text.toString() == formElementInterface.context.getString(
                    R.string.form_date_input_hint
                )
            ) {
                formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).setText(
                    tempTitle
                )
            }
        }

    }


    override fun validateField(): Boolean {

        // The regex stays null unless it is set from outside, so by default only the required
        // check applies.
        return if (required) {
            checkValidations(
                editTextView = textInput,
                errorTextView = errorText,
                errorText = context.getString(R.string.required_field),
                regex = regex

            )
        } else {
            true
        }
    }

    /**
     * Disabling hides the edit text completely with GONE rather than just greying it out;
     * enableField reverses both the visibility and the enabled state.
     */
    override fun disableField() {
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).visibility =
            View.GONE
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isEnabled = false
    }

    override fun enableField() {
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).visibility =
            View.VISIBLE
        formTextInputLay.findViewById<TextInputEditText>(R.id.et_form_text_input).isEnabled = true
    }


}
