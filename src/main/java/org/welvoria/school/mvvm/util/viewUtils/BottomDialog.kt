/*
 * Builds and shows a bottom sheet in one step. The builder stores optional parts, and show() lays
 * them out top to bottom: the text, then the custom view, then the positive and the negative
 * button. A part whose value is still null is left out. Buttons receive the wrapping BottomDialog,
 * so a callback can close the sheet itself when autoDismiss is off.
 */
package org.welvoria.school.mvvm.util.viewUtils

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet with a text, a custom view and a positive and a negative button. */
class BottomDialog private constructor(private val dialog: BottomSheetDialog) {

    fun interface ButtonCallback {
        fun onClick(dialog: BottomDialog)
    }

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        private var content: String? = null
        private var customView: View? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        // Null keeps the button's default text colour.
        private var positiveColor: Int? = null
        private var negativeColor: Int? = null
        // When true, every button click closes the sheet after its callback has run.
        private var autoDismiss = true
        private var cancelable = true
        private var onPositive: ButtonCallback? = null
        private var onNegative: ButtonCallback? = null

        fun setContent(text: String) = apply { content = text }
        fun setCustomView(view: View) = apply { customView = view }
        fun setPositiveText(text: String) = apply { positiveText = text }
        fun setNegativeText(text: String) = apply { negativeText = text }
        fun setPositiveTextColor(color: Int) = apply { positiveColor = color }
        fun setNegativeTextColor(color: Int) = apply { negativeColor = color }
        fun autoDismiss(value: Boolean) = apply { autoDismiss = value }
        fun setCancelable(value: Boolean) = apply { cancelable = value }
        fun onPositive(callback: ButtonCallback) = apply { onPositive = callback }
        fun onNegative(callback: ButtonCallback) = apply { onNegative = callback }

        fun show(): BottomDialog {
            val sheet = BottomSheetDialog(context)
            val bottomDialog = BottomDialog(sheet)
            val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            content?.let { root.addView(TextView(context).apply { text = it }) }
            customView?.let { root.addView(it) }
            // Adds a button only when its text was set; a callback without text is never shown.
            fun button(text: String?, color: Int?, callback: ButtonCallback?) = text?.let {
                root.addView(Button(context).apply {
                    this.text = it
                    color?.let { c -> setTextColor(c) }
                    setOnClickListener {
                        // The callback runs before the automatic dismiss, so it still sees the
                        // sheet open.
                        callback?.onClick(bottomDialog)
                        if (autoDismiss) sheet.dismiss()
                    }
                })
            }
            button(positiveText, positiveColor, onPositive)
            button(negativeText, negativeColor, onNegative)
            sheet.setContentView(root)
            // When false, back and outside taps do not close the sheet; only dismiss() does.
            sheet.setCancelable(cancelable)
            sheet.show()
            return bottomDialog
        }
    }
}
