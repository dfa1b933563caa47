/*
 * Builds a multi-line text form field from FormMakerFieldData. It reads the required, font-family,
 * max-lines and max-length properties, styles the label and edit text, restores the saved value
 * and saves each edit back with setFieldValue. Unlike SelectInputElement, it inflates its own
 * layout and replaces all of the parent view's children with it. It then registers itself in the
 * form element map, applies the form's enabled flag and runs any pending validation.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setPaddings
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.other.enums.FormProperties
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerViewModel

class TextAreaInputElement(formElementInterface: FormElementInterface) : FormElement(formElementInterface) {

    /**
     * Kept as a field because validateField uses it after construction.
     */
    var context: Context = formElementInterface.context

    /**
     * Rebuilt in init so that it holds only the length filter.
     */
    var inputFilter: MutableList<InputFilter> = mutableListOf()
    var regex: String? = null
    var fontFamily: String = FontFamily.Default.value
    /**
     * No property sets fontSize, so the label is 14 and the input 16.
     */
    var fontSize: Int = 16
    /**
     * These defaults also serve as fallbacks: they go to getProperty as strings and are parsed
     * back with toInt, so a non-numeric property value throws NumberFormatException.
     */
    var maxLength: Int = 150
    var required: Boolean = false
    var maxLines: Int = 3
    var hintText = ""
    var formMakerFieldData: FormMakerFieldData = formElementInterface.formMakerFieldData
    var viewModel: FormMakerViewModel = formElementInterface.formMakerViewModel

    var fontColor: Int =
        ContextCompat.getColor(formElementInterface.context, R.color.grey_800)
    /**
     * Inflated against parentView for its layout params but not attached to it; addView attaches
     * it further down.
     */
    var formTextInputLay: View = LayoutInflater.from(formElementInterface.context).inflate(
        R.layout.form_text_area_input_element, formElementInterface.parentView,
        false
    )

    var label: TextView = formTextInputLay.findViewById(R.id.tv_form_label)
    var textInput: EditText = formTextInputLay.findViewById(R.id.et_form_text_input)
    var errorText: TextView = formTextInputLay.findViewById(R.id.tv_form_text_input_error)


    /**
     * required is true only when the REQUIRED property equals "7"; with the default "8" it stays
     * false.
     */
    init {
        /**
         * Get all properties from FormMakerFieldData
         */
        required = getProperty(FormProperties.REQUIRED.value, "8") == "7"
        fontFamily = getProperty(FormProperties.FONT_FAMILY.value, FontFamily.Default.value)
        // A missing property gives "3", parsed to 3; a value of "5" gives 5.
        maxLines = getProperty(FormProperties.MAX_LINES.value, maxLines.toString()).toInt()
        fontColor =
            ContextCompat.getColor(formElementInterface.context, R.color.grey_800)
        maxLength = getProperty(FormProperties.MAX_LENGTH.value, maxLength.toString()).toInt()

        // Set the input Label parameters
        label.apply {
            // The label is two points smaller than the input: 16 gives 14.
            textSize = (fontSize - 2).toFloat()
            setFont(
                this,
                this@TextAreaInputElement.fontFamily
            )
            setTextColor(fontColor)
            text = formElementInterface.formMakerFieldData.title
        }

        // Add the MaxLength Filter
        inputFilter.clear()
        // LengthFilter cuts typed or pasted text at maxLength, 150 by default.
        inputFilter.add(InputFilter.LengthFilter(maxLength))

        // Set the input parameters
        textInput.apply {
            textSize = fontSize.toFloat()
            maxLines = this@TextAreaInputElement.maxLines
            inputType = InputType.TYPE_CLASS_TEXT
            filters = inputFilter.toTypedArray()
            setFont(
                this,
                this@TextAreaInputElement.fontFamily
            )
            setTextColor(fontColor)
            // Setting this after inputType adds the multi-line flag to the input type, so Enter
            // inserts a line break.
            isSingleLine = false
            imeOptions = EditorInfo.IME_ACTION_NONE
        }

        // Show the '*' marker for required fields
        if (required) formTextInputLay.findViewById<TextView>(R.id.tvStarField).visibility = View.VISIBLE

        // Background Cover
        if (!formElementInterface.formMakerFieldData.bgCover.isNullOrEmpty()) {
            // Any non-empty bgCover value selects the same curve_stroke background.
            textInput.background = ContextCompat.getDrawable(
                formElementInterface.context,
                R.drawable.curve_stroke
            )
        }

        // Apply padding to the input
        textInput.setPaddings(16f, 5f, 16f, 5f, textInput)


        // Restore the saved value of this field
        (getFieldValue(
            formElementInterface.formMakerFieldData.fieldName
        ) as String?)?.let {
            // The text is restored before the watcher is added, so restoring neither validates nor
            // saves again. A missing saved value leaves the field empty.
            textInput.setText(it)
        } ?: textInput.setText("")

        /**
         * Add a Watcher to the input
         */
        textInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each change is validated with the required message and then stored, so the form
            // value always matches the edit text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Check Validation of field
                checkValidations(
                    textInput, errorText,
                    formElementInterface.context.getString(R.string.required_field),
                    regex
                )
                setFieldValue(formElementInterface.formMakerFieldData.fieldName, s.toString())
            }

        })


        // Clearing the parent first leaves this element as its only child; invalidate and
        // requestLayout redraw the parent with the new view.
        formElementInterface.parentView.removeAllViews()
        formElementInterface.parentView.addView(formTextInputLay)
        formElementInterface.parentView.invalidate()
        formElementInterface.parentView.requestLayout()

        addToFormElementMap(formMakerFieldData.fieldName, this)

        if (formElementInterface.formMakerViewModel.formEnable) {
            enableField()
        } else {
            disableField()
        }

        // A pending entry is removed before validateField runs, so the validation is shown once
        // for this build.
        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName)){
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
            validateField()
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
        textInput.isEnabled = false
    }

    override fun enableField() {
        textInput.isEnabled = true
    }

}
