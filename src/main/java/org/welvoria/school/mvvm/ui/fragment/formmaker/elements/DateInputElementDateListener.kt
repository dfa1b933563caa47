/*
 * Takes the date chosen in the Persian date picker and joins its year, month and day with the
 * element's delimiter. getPDateTwoDigitFormat then formats the result, and the same string is
 * written to the visible text and to the stored field value. A null calendar changes nothing.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import ir.hamsaa.persiandatepicker.Listener
import ir.hamsaa.persiandatepicker.util.PersianCalendar
import org.welvoria.school.controller.utils.getPDateTwoDigitFormat

class DateInputElementDateListener(private val dateInputElementClickListener: DateInputElementClickListener): Listener {

    override fun onDateSelected(persianCalendar: PersianCalendar?) {
        persianCalendar?.let {
            val result = "${persianCalendar.persianYear}${dateInputElementClickListener.element.dateDelimiter}${persianCalendar.persianMonth}${dateInputElementClickListener.element.dateDelimiter}${persianCalendar.persianDay}"
            val twoDigitFormat = getPDateTwoDigitFormat(dateInputElementClickListener.element.dateDelimiter, result)
            dateInputElementClickListener.element.textInput.setText(twoDigitFormat)
            dateInputElementClickListener.element.setFieldValue(dateInputElementClickListener.element.formMakerFieldData.fieldName, twoDigitFormat)
        }
    }

    /**
     * Dismissing the picker leaves the current text and the stored value as they were.
     */
    override fun onDismissed() {

    }


}
