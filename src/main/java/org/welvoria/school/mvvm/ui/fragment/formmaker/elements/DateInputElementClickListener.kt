package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.view.View
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog

/** A tap on a date field opens the Persian date picker within the field's year bounds. */
class DateInputElementClickListener(val element: DateInputElement) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!element.viewModel.formEnable) return
        PersianDatePickerDialog(element.textInput.context)
            .setTodayButtonVisible(true)
            .setShowInBottomSheet(true)
            .setMinYear(element.minYear)
            .setMaxYear(element.maxYear)
            .setListener(DateInputElementDateListener(this))
            .show()
    }
}
