package org.welvoria.school.controller.core

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

object SearchViewUtils {
    /**
     * Opens the search card over the toolbar (focus and keyboard on the search field, messenger
     * icon hidden) or, when it is open, closes it again (field cleared, keyboard hidden, messenger
     * icon back when the settings show it).
     */
    fun handleToolBar(
        context: Context,
        card: CardView,
        edit: AppCompatEditText,
        messenger: AppCompatImageView,
        showMessageIcon: Boolean
    ) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (card.visibility == View.VISIBLE) {
            card.visibility = View.GONE
            edit.text?.clear()
            imm.hideSoftInputFromWindow(edit.windowToken, 0)
            messenger.visibility = if (showMessageIcon) View.VISIBLE else View.GONE
        } else {
            card.visibility = View.VISIBLE
            messenger.visibility = View.GONE
            edit.requestFocus()
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
