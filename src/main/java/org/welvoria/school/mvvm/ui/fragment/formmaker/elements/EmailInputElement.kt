package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.text.InputType
import android.util.Patterns
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

/** E-mail field: a text field whose value must be an e-mail address. */
class EmailInputElement(formElementInterface: FormElementInterface) : TextInputElement(formElementInterface) {
    init {
        regex = Patterns.EMAIL_ADDRESS.pattern()
        textInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
}
