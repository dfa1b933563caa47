/*
 * Switches the send box between its typing and idle layouts as the message text changes. Non-empty
 * text animates cvSendBoxCnt to its end state and hides the attach button. Empty text animates it
 * back to the start state and shows the button again.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import org.welvoria.school.R
import org.welvoria.school.databinding.FrgMchatMessageBinding

class SendBoxTextWatcher(private val binding: FrgMchatMessageBinding, private val fragment: MChatMessageFragment):
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Both branches pick the transition the same way: voiceBtnWithReply while a reply is pending,
     * voice_btn_visibility otherwise. Only the animation direction and the attach button's
     * visibility differ.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if(s.toString().isNotEmpty()){
            if(fragment.reply == null) {
                // voiceViewListener is removed before the transition is swapped, so it is not
                // notified of these animations.
                binding.cvSendBoxCnt.removeTransitionListener(fragment.voiceViewListener)
                binding.cvSendBoxCnt.setTransition(R.id.voice_btn_visibility)
            }else{
                binding.cvSendBoxCnt.removeTransitionListener(fragment.voiceViewListener)
                binding.cvSendBoxCnt.setTransition(R.id.voiceBtnWithReply)
            }
            binding.cvSendBoxCnt.transitionToEnd()
            binding.btnAttachComment.visibility = View.GONE
        }else{
            if(fragment.reply == null) {
                binding.cvSendBoxCnt.removeTransitionListener(fragment.voiceViewListener)
                binding.cvSendBoxCnt.setTransition(R.id.voice_btn_visibility)
            }else{
                binding.cvSendBoxCnt.removeTransitionListener(fragment.voiceViewListener)
                binding.cvSendBoxCnt.setTransition(R.id.voiceBtnWithReply)
            }
            binding.cvSendBoxCnt.transitionToStart()
            binding.btnAttachComment.visibility = View.VISIBLE
        }
    }
    override fun afterTextChanged(s: Editable?) {}
}
