/*
 * Shows a 24-hour time picker in a bottom sheet that cannot be cancelled, and hands the chosen
 * time back as text through a callback. newInstance stores the callback in the companion object
 * before the fragment is created, so it must be called before the dialog is shown, and every
 * instance shares that one callback. The time-changed listener records the hour and minute.
 * Confirm sends them, or reads the picker's current values if the user never moved it. The text is
 * not zero-padded, so 9 and 5 give "9 : 5".
 */
package org.welvoria.school.mvvm.ui.fragment.dialogs

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TimePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.welvoria.school.R
import org.welvoria.school.databinding.DialogTimePickerBinding

class TimePickerDialog : BottomSheetDialogFragment() {

    lateinit var mBinding: DialogTimePickerBinding

    /**
     * Stays empty until the time-changed listener fires; the confirm handler uses that to detect
     * an untouched picker.
     */
    var selectedHour: String = ""
    var selectedMinute: String = ""

    companion object {
        private var btnColor: String? = null
        /**
         * Kept statically, so a later newInstance call replaces the callback for any dialog
         * already open.
         */
        var timePickerInf: TimePickerInterface? = null
        /**
         * Stores the callback and color in companion fields and returns a new fragment whose
         * arguments Bundle is empty.
         */
        fun newInstance(timePickerInterface: TimePickerInterface, initialTime: String = "", color: String? = null): TimePickerDialog {
            btnColor = color
            timePickerInf = timePickerInterface

            val args = Bundle()
            val fragment = TimePickerDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = DialogTimePickerBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches no longer close the sheet, so only the two buttons
        // dismiss it.
        isCancelable = false

        // The bottom sheet container only exists after layout, so the behaviour is set up on the
        // first global layout; the listener removes itself so this runs once.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }

                val layout = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
                if (layout != null) {
                    val behavior = BottomSheetBehavior.from(layout)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // A zero peek height, together with the expanded state and the sheet not being
                    // hideable, opens the sheet at full height so it cannot be swiped away.
                    behavior.peekHeight = 0
                    behavior.isHideable = false

                    // Keep the sheet expanded while it is being dragged
                    val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                        @SuppressLint("WrongConstant")
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            when (newState) {
                                BottomSheetBehavior.STATE_HIDDEN -> {
                                }
                                BottomSheetBehavior.STATE_EXPANDED -> {
                                }
                                BottomSheetBehavior.STATE_COLLAPSED -> {
                                }
                                // As soon as a drag starts, the state is forced back to expanded,
                                // so the user cannot pull the sheet down.
                                BottomSheetBehavior.STATE_DRAGGING -> if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                                }
                                BottomSheetBehavior.STATE_SETTLING -> {
                                }
                                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                                }
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        }
                    }

                    behavior.addBottomSheetCallback(bottomSheetCallback)
                }
            }
        })

        mBinding.timePicker.setIs24HourView(true)
        // Disable auto focus keyboard
        val timePicker = mBinding.timePicker
        // Blocking descendant focus stops the picker's inner fields from taking focus and raising
        // the soft keyboard.
        timePicker.descendantFocusability = TimePicker.FOCUS_BLOCK_DESCENDANTS

        mBinding.btnDialogCancel.setOnClickListener {
            dismiss()
        }

        mBinding.btnConfirmDialog.setOnClickListener {
            // The listener always sets both fields together, so either both are empty or neither
            // is.
            if (selectedHour.isNotEmpty() && selectedMinute.isNotEmpty()) {
                timePickerInf?.sendTime("$selectedHour : $selectedMinute")
                dismiss()
            } else {
                // If the picker was left untouched at 14:30, this sends "14 : 30".
                timePickerInf?.sendTime("${mBinding.timePicker.currentHour} : ${mBinding.timePicker.currentMinute}")
                dismiss()
            }
        }

        // hourOfDay runs from 0 to 23 because the 24-hour view was set above.
        mBinding.timePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            selectedHour = hourOfDay.toString()
            selectedMinute = minute.toString()
        }
    }
}
