/*
 * Builds the view for a call-history chat message and puts it in the parent view that
 * chatElementInterface supplies. The constructor does all the work. It inflates the call layout
 * and reads the message content as an integer call status. It then picks the status text and icon
 * for a missed, incoming or outgoing call and shows localKey as the call time. Finally it replaces
 * whatever the parent held with the new layout.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.other.enums.CallTypeStatus
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel

class CallHistoryChatElement(chatElementInterface: ChatElementInterface) :
    ChatElement(chatElementInterface) {
    private var vChatMessages: VChatMessages = chatElementInterface.vChatMessage
    private val viewModel: MChatMessageViewModel = chatElementInterface.viewModel
    private  val context = chatElementInterface.context
    private var tvCallTime: TextView
    private var tvCallStatus: TextView
    private var icCallStatus: ImageView

    init {
        // Inflated with attachToRoot false, so the layout is only added by hand after the parent's
        // old children are removed.
        val inflater =
            LayoutInflater.from(chatElementInterface.context).inflate(
                R.layout.chat_call_element,
                chatElementInterface.parentView,
                false
            )

        tvCallTime = inflater.findViewById(R.id.tvCallTime)
        tvCallStatus = inflater.findViewById(R.id.tvCallStatus)
        icCallStatus = inflater.findViewById(R.id.icCallStatus)
     // content must hold a whole number, because toInt throws otherwise and construction fails. A
     // status that matches none of the three cases leaves the text and icon as the layout sets
     // them.
     val intCallStatus = vChatMessages.content.toInt()

        if (intCallStatus == CallTypeStatus.MissedCall.value) {
            tvCallStatus.text = context.getString(R.string.missed_call_in)
            icCallStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_missed))
        } else if (intCallStatus == CallTypeStatus.IncomingCall.value) {
            tvCallStatus.text = context.getString(R.string.incoming_call_in)
            icCallStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_bottom_left))
        } else if (intCallStatus == CallTypeStatus.OutGoingCall.value) {
            tvCallStatus.text = context.getString(R.string.out_going_call_in)
            icCallStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_top_right))
        }
        tvCallTime.text =  vChatMessages.localKey
        // Clearing the parent first leaves this layout as its only child. invalidate and
        // requestLayout then make the parent redraw and remeasure with the new content.
        chatElementInterface.parentView.removeAllViews()
        chatElementInterface.parentView.addView(inflater)
        chatElementInterface.parentView.invalidate()
        chatElementInterface.parentView.requestLayout()
    }
}
