package org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.welvoria.school.databinding.DialogSearchSelectBinding

/**
 * Once the sheet is laid out (first pass only): expand it fully, with no peek height, and close
 * the dialog when it is collapsed.
 */
class GlobalLayoutListener(private val dialog: SearchSelectDialog, private val view: View) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val sheet = (dialog.dialog as? BottomSheetDialog)
            ?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = 0
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) dialog.dismiss()
            }
        })
    }
}

/** Clears the query and shows the field's whole list again. */
class ClearSearchClickListener(private val binding: DialogSearchSelectBinding) : View.OnClickListener {
    override fun onClick(v: View?) {
        binding.edSearchQuery.setText("")
        binding.searchSelectAdapter?.differ?.submitList(SearchSelectDialog.searchItemValues)
    }
}
