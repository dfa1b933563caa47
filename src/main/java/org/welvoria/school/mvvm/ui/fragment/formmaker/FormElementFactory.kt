/*
 * Builds one form element per input type, handing every element the same FormElementInterface
 * bundle of context, parent view, field data and view model given to the factory. Several input
 * types share a class, so the element class alone does not reveal which input type was requested.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker

import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.AttachHolderElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.DateInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.EmailInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.EmptyElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FileInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FormElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.LabelFormElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.MobileInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.SelectCityFormInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.SelectInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.TextAreaInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.TextInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.TimeInputElement

/**
 * One factory holds one bundle, so each element it creates gets that same FormElementInterface
 * instance.
 */
class FormElementFactory(private val formElementInterface: FormElementInterface) {

    /**
     * A null type or a type with no branch below falls to the empty else branch, so no element is
     * constructed for it.
     */
    fun createElement(
        formInputType: FormInputTypes?,
        returnElement: ((FormElement) -> Unit)? = null
    ) {
        // The when is used as a statement, so the constructed element is not stored or returned by
        // this method.
        when (formInputType) {
            FormInputTypes.TEXT -> TextInputElement(formElementInterface)
            FormInputTypes.EMAIL -> EmailInputElement(formElementInterface)
            FormInputTypes.TEL -> MobileInputElement(formElementInterface)
            FormInputTypes.TEXT_AREA -> TextAreaInputElement(formElementInterface)
            // NUMBER gets the same TextInputElement as TEXT, so any numeric handling must come
            // from the field data in the bundle.
            FormInputTypes.NUMBER -> TextInputElement(formElementInterface)
            FormInputTypes.TIME -> TimeInputElement(formElementInterface)
            FormInputTypes.DATE -> DateInputElement(formElementInterface)
            FormInputTypes.SELECT -> SelectInputElement(formElementInterface)
            // All SELECT variants except SELECT_CITY map to the same SelectInputElement, so a new
            // select type needs only one more branch here unless it needs its own class.
            FormInputTypes.SELECT_ACCESS_GROUP -> SelectInputElement(formElementInterface)
            FormInputTypes.SELECT_APP_USER -> SelectInputElement(formElementInterface)
            FormInputTypes.SELECT_EXAM -> SelectInputElement(formElementInterface)
            FormInputTypes.SELECT_OPERATOR -> SelectInputElement(formElementInterface)
            FormInputTypes.SELECT_PRACTICE -> SelectInputElement(formElementInterface)
            // SELECT_CITY is the only select type with its own element class.
            FormInputTypes.SELECT_CITY -> SelectCityFormInputElement(formElementInterface)
            FormInputTypes.SELECT_PROVINCE -> SelectInputElement(formElementInterface)
            FormInputTypes.SELECT_TILE -> SelectInputElement(formElementInterface)
            // NATIONAL_CODE is also built as a plain TextInputElement.
            FormInputTypes.NATIONAL_CODE -> TextInputElement(formElementInterface)
            FormInputTypes.LABEL -> LabelFormElement(formElementInterface)
            FormInputTypes.FILE -> FileInputElement(formElementInterface)
            FormInputTypes.ATTACH_FILE -> AttachHolderElement(formElementInterface)
            FormInputTypes.EMPTY_VIEW -> EmptyElement(formElementInterface)
            else -> {}
        }
    }
}
