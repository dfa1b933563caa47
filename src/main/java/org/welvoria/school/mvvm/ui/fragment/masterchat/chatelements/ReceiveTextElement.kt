/*
 * Builds the on-screen row for a received text message: the constructor inflates the receive
 * layout and fills the sender name, text, time, avatar and reply preview from
 * chatElementInterface.vChatMessage. It then makes this row the only child of parentView. When the
 * view model supplies a base bar color, that color tints the sender name and the avatar's
 * placeholder circle. Tapping the avatar hands the message and color to profileImagePreview from
 * ChatElement. All the work runs in init, so constructing the object is what renders it.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.utils.getTimeFormDateTime
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView

class ReceiveTextElement(chatElementInterface: ChatElementInterface) : ChatElement(chatElementInterface) {

    /**
     * Kotlin runs property initializers and init in declaration order, so these values and the
     * views below are all ready before init reads them.
     */
    private val vChatMessages:VChatMessages = chatElementInterface.vChatMessage
    private val viewModel:MChatMessageViewModel = chatElementInterface.viewModel
    private val context = chatElementInterface.context
    /**
     * A null color leaves the layout's own colors; a non-null one must be a string
     * Color.parseColor accepts, such as "#1E88E5", or parseColor throws IllegalArgumentException.
     */
    private val baseBarColor = viewModel.getBaseBarColor()
    private val imgCircleColor = ContextCompat.getDrawable(context, R.drawable.ic_avatar_circle_filled_color_blue)

    /**
     * Inflated with parentView as parent only for layout params (attachToRoot false); it is
     * attached at the end of init, after the old children are removed.
     */
    private val receiveTextLayout = LayoutInflater.from(chatElementInterface.context)
        .inflate(R.layout.row_chat_message_recive, chatElementInterface.parentView as ViewGroup?, false)
    private var textMessage = receiveTextLayout.findViewById(R.id.text_message_body) as TextView
    private var textMessageTime = receiveTextLayout.findViewById(R.id.text_message_time) as TextView
    private var userName = receiveTextLayout.findViewById(R.id.tv_user_name) as TextView
    private var imageView = receiveTextLayout.findViewById(R.id.imv_message_avatar) as CircleImageView
    private var replyContent = receiveTextLayout.findViewById(R.id.tvReplyText) as TextView
    private var replyName = receiveTextLayout.findViewById(R.id.tvReplyName) as TextView


    init {

        baseBarColor?.let {
            userName.setTextColor(Color.parseColor(it))
            // SRC_IN keeps the drawable's shape but replaces its pixels with the bar color; this
            // tinted drawable is the one handed to loadImage below.
            imgCircleColor!!.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_IN)
        }
        textMessage.text = vChatMessages.content
        userName.text = vChatMessages.senderName
        textMessageTime.text = getTimeFormDateTime(vChatMessages.sendDate)
        loadImage(imageView, context, vChatMessages.senderPic, imgCircleColor, true)
        imageView.setOnClickListener {
            profileImagePreview(vChatMessages, baseBarColor)
        }

        val llReply = receiveTextLayout.findViewById(R.id.llReply) as LinearLayout
        // A replyId of 0 means the message is not a reply, so the reply box is hidden; its texts
        // are still set below either way.
        llReply.visibility = if(vChatMessages.replyId == 0){ View.GONE }else{View.VISIBLE}

        replyContent.text= vChatMessages.replayText
        replyName.text= vChatMessages.replyName

        // Clearing first leaves this row as parentView's only child, so building another element
        // on the same parent replaces the row instead of stacking it.
        chatElementInterface.parentView.removeAllViews()
        chatElementInterface.parentView.addView(receiveTextLayout)
        chatElementInterface.parentView.invalidate()
        chatElementInterface.parentView.requestLayout()
    }
}
