/*
 * Builds the row for a message the user sent. init inflates the send layout and, when a base bar
 * color exists, gives the bubble a solid background in that color with one square corner. It shows
 * the Lottie pending indicator only while sendStatus is "pending", then fills the text, time and
 * reply preview. Long-press on either the bubble or its outer layout goes to
 * onMoreActionDialogShow from ChatElement. Finally the row becomes the only child of parentView,
 * so constructing the object is what renders it.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import org.welvoria.school.R
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.utils.getTimeFormDateTime
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel

class SendTextElement(chatElementInterface: ChatElementInterface) : ChatElement(chatElementInterface) {
    private val vChatMessages: VChatMessages = chatElementInterface.vChatMessage
    private val viewModel:MChatMessageViewModel = chatElementInterface.viewModel
    private val context = chatElementInterface.context
    private val baseBarColor = viewModel.getBaseBarColor()

    private val sendTextLayout = LayoutInflater.from(chatElementInterface.context)
        .inflate(R.layout.row_chat_message_send, chatElementInterface.parentView as ViewGroup?, false)
    private var textMessage = sendTextLayout.findViewById(R.id.text_message_body) as TextView
    private var pbPendingSend = sendTextLayout.findViewById(R.id.pb_pending_send) as LottieAnimationView
    private var textMessageTime = sendTextLayout.findViewById(R.id.text_message_time) as TextView
    private var replyContent = sendTextLayout.findViewById(R.id.tvReplyText) as TextView
    private var replyName = sendTextLayout.findViewById(R.id.tvReplyName) as TextView


    init {
        baseBarColor?.let {

            // Rounded bubble with a square bottom-right corner
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            // cornerRadii holds four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left; the third pair is 0, which makes the bottom-right corner square while
            // the 15f radii pass through dip2px.
            shape.cornerRadii = floatArrayOf(
                dip2px(context, 15f).toFloat(),
                dip2px(context, 15f).toFloat(),
                dip2px(context, 15f).toFloat(),
                dip2px(context, 15f).toFloat(),
                dip2px(context, 0f).toFloat(),
                dip2px(context, 0f).toFloat(),
                dip2px(context, 15f).toFloat(),
                dip2px(context, 15f).toFloat()
            )
            // parseColor throws IllegalArgumentException on a string it cannot read; with a null
            // color this block is skipped and the layout's own background stays.
            shape.setColor(Color.parseColor(it))
            val msgView = sendTextLayout.findViewById(R.id.chatMessageView) as LinearLayout
            msgView.background = shape
        }
        textMessage.text = vChatMessages.content
        // Only the exact string "pending" shows the indicator; any other status hides it.
        if(vChatMessages.sendStatus == "pending" ){
            pbPendingSend.visibility = View.VISIBLE
        }else{
            pbPendingSend.visibility = View.GONE
        }
        textMessageTime.text = getTimeFormDateTime(vChatMessages.sendDate)

        // Both long-press listeners pass the same arguments, so pressing the bubble or the area
        // around it opens the same dialog.
        sendTextLayout.findViewById<LinearLayout>(R.id.chatMessageView).setOnLongClickListener {
            onMoreActionDialogShow(
                sendTextLayout.findViewById<LinearLayout>(R.id.chatMessageView),
                vChatMessages,
                baseBarColor,
                sendTextLayout.findViewById(R.id.message_layout) as RelativeLayout
            )
            // Returning true marks the long press as handled.
            true
        }
        sendTextLayout.findViewById<RelativeLayout>(R.id.message_layout).setOnLongClickListener {
            onMoreActionDialogShow(
                sendTextLayout.findViewById<LinearLayout>(R.id.chatMessageView),
                vChatMessages,
                baseBarColor,
                sendTextLayout.findViewById(R.id.message_layout) as RelativeLayout
            )
            true
        }

        val llReply = sendTextLayout.findViewById(R.id.llReply) as LinearLayout
        // A replyId of 0 hides the reply box; the reply texts are set anyway.
        llReply.visibility = if(vChatMessages.replyId == 0){ View.GONE }else{View.VISIBLE}

        replyContent.text= vChatMessages.replayText
        replyName.text= vChatMessages.replyName
        // Removing all children first keeps this row as the only view in parentView; invalidate
        // and requestLayout then redraw and re-measure it.
        chatElementInterface.parentView.removeAllViews()
        chatElementInterface.parentView.addView(sendTextLayout)
        chatElementInterface.parentView.invalidate()
        chatElementInterface.parentView.requestLayout()
    }
}
