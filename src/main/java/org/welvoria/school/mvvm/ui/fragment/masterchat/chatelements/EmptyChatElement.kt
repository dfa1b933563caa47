package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.view.View
import android.view.ViewGroup
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface

/** Empty row at the end of the message list, keeping the last message clear of the send box. */
class EmptyChatElement(chatElementInterface: ChatElementInterface) : ChatElement(chatElementInterface) {
    init {
        val context = chatElementInterface.context
        val spacer = View(context)
        spacer.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (72 * context.resources.displayMetrics.density).toInt()
        )
        addToParent(spacer)
    }
}
