package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View
import android.view.ViewGroup
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface

/** Last row of a form: empty room so the last field clears the send button. */
class EmptyElement(formElementInterface: FormElementInterface) : FormElement(formElementInterface) {
    init {
        val context = formElementInterface.context
        val spacer = View(context)
        spacer.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (96 * context.resources.displayMetrics.density).toInt()
        )
        addToParent(spacer)
    }

    override fun validateField(): Boolean = true
    override fun enableField() {}
    override fun disableField() {}
}
