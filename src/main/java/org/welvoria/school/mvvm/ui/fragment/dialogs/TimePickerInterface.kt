package org.welvoria.school.mvvm.ui.fragment.dialogs

/** Receives the time chosen in TimePickerDialog. */
interface TimePickerInterface {
    fun sendTime(time: String)
}
