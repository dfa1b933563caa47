// Stand-in for Persian-Date-Picker-Dialog (ir.hamsaa.persiandatepicker): a Jalali date picker dialog built in code.
package ir.hamsaa.persiandatepicker

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import ir.hamsaa.persiandatepicker.util.PersianCalendar
import saman.zamani.persiandate.PersianDate

/** Year, month and day wheels limited to [setMinYear]..[setMaxYear]; OK hands the date to the listener. */
class PersianDatePickerDialog(private val context: Context) {
    private var initDate = PersianCalendar()
    private var minYear = initDate.persianYear - 100
    private var maxYear = initDate.persianYear + 10
    private var todayButtonVisible = false
    private var showInBottomSheet = false
    private var listener: Listener? = null

    /** The wheels open on [date] (kept inside the year range) when [forceMode] is set, else on today. */
    fun setInitDate(date: PersianCalendar, forceMode: Boolean) = apply { if (forceMode) initDate = date }

    fun setMinYear(year: Int) = apply { minYear = year }

    fun setMaxYear(year: Int) = apply { maxYear = year }

    fun setTodayButtonVisible(visible: Boolean) = apply { todayButtonVisible = visible }

    fun setShowInBottomSheet(bottomSheet: Boolean) = apply { showInBottomSheet = bottomSheet }

    fun setListener(listener: Listener) = apply { this.listener = listener }

    fun show() {
        val year = NumberPicker(context).apply { minValue = minYear; maxValue = maxOf(minYear, maxYear) }
        val month = NumberPicker(context).apply {
            minValue = 1; maxValue = 12; displayedValues = PersianDate.MONTH_NAMES
        }
        val day = NumberPicker(context).apply { minValue = 1 }
        val fitDays = { day.maxValue = monthLength(year.value, month.value) }
        year.setOnValueChangedListener { _, _, _ -> fitDays() }
        month.setOnValueChangedListener { _, _, _ -> fitDays() }
        val moveTo = { c: PersianCalendar ->
            year.value = c.persianYear.coerceIn(year.minValue, year.maxValue)
            month.value = c.persianMonth
            fitDays()
            day.value = c.persianDay
        }
        moveTo(initDate)

        val wheels = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            listOf(year, month, day).forEach { addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
        }
        val buttons = LinearLayout(context).apply { gravity = Gravity.CENTER }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 24, 24, 24)
            addView(wheels)
            addView(buttons)
        }
        val dialog: Dialog = if (showInBottomSheet) BottomSheetDialog(context).apply { setContentView(root) }
        else AlertDialog.Builder(context).setView(root).create()
        var picked = false
        fun button(text: String, onClick: () -> Unit) =
            buttons.addView(Button(context).apply { this.text = text; setOnClickListener { onClick() } })
        // The button labels are fixed here, while the library lets callers set the OK, cancel and
        // today texts through its builder.
        button("تایید") {
            picked = true
            dialog.dismiss()
            listener?.onDateSelected(PersianCalendar().apply { setPersianDate(year.value, month.value, day.value) })
        }
        if (todayButtonVisible) button("امروز") { moveTo(PersianCalendar()) }
        button("انصراف") { dialog.dismiss() }
        dialog.setOnDismissListener { if (!picked) listener?.onDismissed() }
        dialog.show()
    }

    /** 31 days in the first six months, 30 in the next five, 30 in Esfand of a leap year and 29 otherwise. */
    private fun monthLength(year: Int, month: Int): Int = when {
        month <= 6 -> 31
        month <= 11 -> 30
        else -> {
            val p = PersianDate()
            val g = p.toGregorian(year, 12, 30)
            if (p.toJalali(g[0], g[1], g[2])[0] == year) 30 else 29
        }
    }
}
