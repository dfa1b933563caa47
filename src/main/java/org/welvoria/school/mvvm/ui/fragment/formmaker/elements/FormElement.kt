/*
 * Provides the shared base for form-maker field elements. It reads field properties from the field
 * data held by the FormElementInterface, and it forwards field values, files and element or view
 * registrations to the FormMakerViewModel. It also offers validators that check an EditText and
 * show or hide an error TextView. Every validator ends in showError or hideError. Those two keep
 * the view model's fieldNameValueErrors map in step by adding or removing this element's field
 * name, so the name is present while its last check failed. Subclasses supply validateField,
 * enableField and disableField.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.mvvm.data.models.local.formmaker.PropIdValue
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

/**
 * Holds the FormElementInterface that supplies the field data, parent view and view model that
 * every helper below reads from.
 */
abstract class FormElement(private val formElementInterface: FormElementInterface) {

    //getter functions
    fun getProperty(propertyName: String, defaultValue: String): String {
        // Scans every property without stopping early, so if two properties share the id the last
        // one wins. A matched but empty value is treated like no match and yields defaultValue.
        var property = ""
        formElementInterface.formMakerFieldData.properties.forEach { it: PropIdValue ->
            if (it.id == propertyName)
                property = it.value
        }
        return property.ifEmpty { defaultValue }
    }

    //setter functions
    fun setFont(view: View, font: String) {
        view.setFont(font, view)
    }

    fun addToParent(view: View) {
        formElementInterface.parentView.addView(view)
    }

    fun addToFormElementMap(fieldName: String, formElement: FormElement) {
        formElementInterface.formMakerViewModel.addToFormElementMap(fieldName, formElement)
    }

    fun addToFormElementViewMap(fieldName: String, formElementView: View) {
        formElementInterface.formMakerViewModel.addToFormElementViewMap(fieldName, formElementView)
    }

    fun setFieldValue(fieldName: String, fieldValue: Any) {
        formElementInterface.formMakerViewModel.setFieldValue(fieldName, fieldValue)
    }

    /**
     * T is chosen by the caller and passed straight to the view model's getFieldValue.
     */
    fun <T> getFieldValue(fieldName: String): T? {
        return formElementInterface.formMakerViewModel.getFieldValue(fieldName)
    }

    fun setFieldFile(fieldName: String, fieldFile: FilePickerData?) {
        formElementInterface.formMakerViewModel.setFieldFile(fieldName, fieldFile)
    }

    fun getFieldFile(fieldName: String): FilePickerData? {
        return formElementInterface.formMakerViewModel.getFieldFile(fieldName)
    }

    fun setFieldPrevFileName(fieldName: String, prevFileName: String) {
        formElementInterface.formMakerViewModel.setFieldPrevFileName(fieldName, prevFileName)
    }

    fun removeFieldFile(fieldName: String) {
        formElementInterface.formMakerViewModel.removeFieldFile(fieldName)
    }


    //validations
    abstract fun validateField(): Boolean
    abstract fun enableField()
    abstract fun disableField()

    fun checkValidations(
        editTextView: EditText,
        errorTextView: TextView,
        errorText: String = "",
        regex: String? = null
    ): Boolean {
        // The regex is tested first, and only when one is given. It passes if the pattern matches
        // anywhere in the text. Both failures show the same errorText, so a regex failure and an
        // empty field look alike to the user.
        if (!regex.isNullOrEmpty() && !checkRegex(regex, editTextView.text.toString())) {
            showError(errorTextView, errorText)
            return false
        } else if (!checkNotEmpty(editTextView.text.toString())) {
            showError(errorTextView, errorText)
            return false
        } else {
            hideError(errorTextView)
            return true
        }
    }

    fun checkNationalCode(
        editTextView: EditText,
        errorTextView: TextView,
        emptyErrorText: String = "",
        nationalCodeErrorText: String = ""
    ): Boolean {
        if (!checkNotEmpty(editTextView.text.toString())) {
            showError(errorTextView, emptyErrorText)
            return false
        }
        // The length must be exactly 10 characters. The isNotEmpty part is already guaranteed by
        // the empty check above.
        if (editTextView.text.toString().isNotEmpty() &&
            editTextView.text.toString().length != 10
        ) {
            showError(errorTextView, nationalCodeErrorText)
            return false
        }
        val edt = editTextView.text.toString()
        // Ten identical digits are rejected outright even though some would pass the check-digit
        // test. For example, 1111111111 gives s = 54 and r = 10, and its check digit 1 equals 11 -
        // 10.
        if (edt == "1111111111" ||
            edt == "0000000000" ||
            edt == "2222222222" ||
            edt == "3333333333" ||
            edt == "4444444444" ||
            edt == "5555555555" ||
            edt == "6666666666" ||
            edt == "7777777777" ||
            edt == "8888888888" ||
            edt == "9999999999"
        ) {
            showError(errorTextView, nationalCodeErrorText)
            return false
        }
        // last digit is the check digit, the first nine are weighted 10..2
        val c: Int = Character.getNumericValue(edt[9])
        var s = 0
        s += Character.getNumericValue(edt[0]) * 10
        s += Character.getNumericValue(edt[1]) * 9
        s += Character.getNumericValue(edt[2]) * 8
        s += Character.getNumericValue(edt[3]) * 7
        s += Character.getNumericValue(edt[4]) * 6
        s += Character.getNumericValue(edt[5]) * 5
        s += Character.getNumericValue(edt[6]) * 4
        s += Character.getNumericValue(edt[7]) * 3
        s += Character.getNumericValue(edt[8]) * 2
        // r is s mod 11, computed with integer division. The code is valid when r < 2 and c equals
        // r, or when r >= 2 and c equals 11 - r. For example, 123456789 gives s = 210 and r = 1,
        // so 1234567891 passes.
        val r = s - s / 11 * 11
        if (r == 0 && r == c || r == 1 && c == 1 || r > 1 && c == 11 - r) {
            hideError(errorTextView)
            return true
        } else {
            showError(errorTextView, nationalCodeErrorText)
            return false
        }
    }

    fun checkMinAndMax(
        editTextView: EditText,
        errorTextView: TextView,
        emptyErrorText: String = "",
        minNumber: Int? = null,
        maxNumber: Int? = null
    ): Boolean {
        if (!checkNotEmpty(editTextView.text.toString())) {
            showError(errorTextView, emptyErrorText)
            return false
        }
        // Text that is not an Int, including numbers beyond Int range, falls to the else branch
        // and shows the empty-field message.
        val entered = editTextView.text.toString().toIntOrNull()
        if (entered != null) {
            var errortext = ""
            // Each violated bound appends its own fragment, and both appear only when minNumber
            // exceeds maxNumber. For example, with min 5 and max 10, entering 12 yields only the
            // max fragment followed by the closing text.
            if (maxNumber != null && entered > maxNumber)
                errortext += "عددی کمتر از $maxNumber "
            if (minNumber != null && entered < minNumber)
                errortext += "${if (errortext.isNotEmpty()) " و بیشتر " else "عددی بیشتر از "}$minNumber "
            if (errortext.isNotEmpty()) {
                showError(errorTextView, "${errortext}وارد کنید.")
                return false
            } else {
                hideError(errorTextView)
                return true
            }
        } else {
            showError(errorTextView, emptyErrorText)
            return false
        }
    }

    /**
     * Uses find, so a match on any substring counts. toRegex throws if the pattern is not a valid
     * regular expression.
     */
    fun checkRegex(
        pattern: String,
        text: String
    ): Boolean = pattern.toRegex().find(text)?.value != null


    private fun checkNotEmpty(text: String): Boolean = text.isNotEmpty()

    /**
     * Removes this element's entry from the error map, then hides the view with GONE, which also
     * frees its layout space.
     */
    fun hideError(view: View) {
        removeFromErrors()
        view.visibility = View.GONE
    }

    fun showError(
        textView: TextView,
        errorText: String = ""
    ) {
        addToErrors()
        textView.visibility = View.VISIBLE
        textView.text = errorText
    }


    private fun addToErrors() {
        // Marks the failure by putting this field's name in the map. The value written is always
        // false, and removeFromErrors deletes the key rather than changing it.
        formElementInterface.formMakerViewModel.fieldNameValueErrors[formElementInterface.formMakerFieldData.fieldName] =
            false
    }

    private fun removeFromErrors() {
        formElementInterface.formMakerViewModel.fieldNameValueErrors.remove(
            formElementInterface.formMakerFieldData.fieldName
        )
    }
}
