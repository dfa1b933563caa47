/*
 * Handles a tap on the chat's attach button. It hides the soft keyboard, then builds a chat-mode
 * picker for files, photos and videos whose result goes to a SendFilesPickerListener bound to the
 * same fragment. It then pushes that picker over the chat screen while keeping the chat, with
 * slide-from-bottom animations.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.view.View
import android.widget.RelativeLayout
import org.welvoria.school.R
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions

class MChatAttachClickListener(private val fragment: MChatMessageFragment) : View.OnClickListener {
    /**
     * The fragment's imm and view must both be set, or the !! calls throw. The keyboard is
     * dismissed first through the chat container's window token, before the picker is pushed.
     */
    override fun onClick(v: View?) {

        /* VIEW MANAGEMENT SECTION -------------------------------------------------------------*/
        fragment.imm!!.hideSoftInputFromWindow(
            fragment.view!!
                .findViewById<RelativeLayout>(R.id.mChat_main_contaniner).windowToken, 0
        )
        /*--------------------------------------------------------------------------------------*/

        val filePiker = fragment.filePicker.AllMulti(false)
            .AllType(false)
            .filePickSettings(true, false)
            .photoPickSettings(true, false)
            .videoPickSettings(true, false)
            .chatMode(true)
            .build(SendFilesPickerListener(fragment))

        /* REPLACE ANIMATION SECTION -----------------------------------------------------------*/
        fragment.mFragmentNavigation.pushFragmentSaveCurrent(
            filePiker,
            FragNavTransactionOptions.newBuilder().customAnimations(
                R.anim.slide_in_from_down,
                R.anim.slide_out_to_down,
                R.anim.slide_in_from_down,
                R.anim.slide_out_to_down
            ).build()
        )
        /*--------------------------------------------------------------------------------------*/
    }
}
