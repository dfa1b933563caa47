// Stand-in for Persian-Date-Picker-Dialog (ir.hamsaa.persiandatepicker): the picker's result callback.
package ir.hamsaa.persiandatepicker

import ir.hamsaa.persiandatepicker.util.PersianCalendar

interface Listener {
    fun onDateSelected(persianCalendar: PersianCalendar?)

    /** The dialog closed without a date chosen. */
    fun onDismissed()
}
