/*
 * Closes the bottom dialog when its button is pressed, with no further action.
 */
package org.welvoria.school.mvvm.ui.activity.main

import org.welvoria.school.mvvm.util.viewUtils.BottomDialog

class MainActivityShowBuyDialog : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }


}
