/*
 * Builds one chat row for a photo message and puts it into the parent view supplied by the
 * ChatElementInterface. All of the work runs once, in the constructor. It chooses the sent or
 * received layout and finds its views. It then sets the send-status indicators and parses the
 * message content into optional photo metadata. Finally it loads the image, wires the click and
 * long-press handlers and adds the finished row to the parent. The interface's message, view model
 * and context are read at construction, and later changes to them are not reflected.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.io.File

import org.welvoria.school.R
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.utils.getTimeFormDateTime
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.data.models.local.masterchat.PhotoExtraData
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel
import org.welvoria.school.mvvm.util.showImageDialog
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView

/**
 * The init block does all the binding, and the element has no methods of its own. Building a new
 * instance replaces whatever row the parent view held before.
 */
class ImageChatElement(chatElementInterface: ChatElementInterface, messageType: Int = 1) :
    ChatElement(chatElementInterface) {

    var context: Context = chatElementInterface.context
    private var replyContent: TextView
    private var replyName: TextView
    /**
     * Holds the inflated row, either row_chat_image_send or row_chat_image_receive. Every later
     * findViewById call searches this view.
     */
    val imageLayout: View
    /**
     * Only received rows assign imageView and tvUserName. Only sent rows assign pbPendingSend,
     * btnReUpload and ivSendFail. The others stay null, which is why every use of them is a safe
     * call.
     */
    var imageView: ImageView? = null
    var tvUserName: TextView? = null
    var pbPendingSend: LottieAnimationView? = null
    var pbLoadingImage: ProgressBar
    var imgMessage: ImageView
    var btnReUpload: ImageView? = null
    /**
     * Both layout branches assign these two before they are read, so the lateinit access cannot
     * fail on that account.
     */
    lateinit var llFileSize: LinearLayout
    lateinit var tvFileSize: TextView
    var textMessageTime: TextView
    var ivSendFail: ImageView? = null
    var vChatMessages: VChatMessages = chatElementInterface.vChatMessage
    var viewModel: MChatMessageViewModel = chatElementInterface.viewModel
    var lifeCycleOwner: LifecycleOwner = chatElementInterface.lifecycleOwner
    /**
     * True only when messageType equals ChatElementType.SEND_PHOTO.value. It decides the layout,
     * the use of the local file, and whether long-press actions are attached.
     */
    var own: Boolean
    /**
     * Stays null when the content is a JSON primitive or cannot be parsed. In that case the raw
     * content string is used as the image source.
     */
    var photoExtraData: PhotoExtraData? = null

    init {
        // May be null. When it is not null it goes through Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        val baseBarColor = viewModel.getBaseBarColor()
        val inflater = LayoutInflater.from(chatElementInterface.context)

        //Get views by type of message
        own = (messageType == ChatElementType.SEND_PHOTO.value)
        if (own) {
            imageLayout =
                inflater.inflate(R.layout.row_chat_image_send, chatElementInterface.parentView, false)
            pbPendingSend = imageLayout.findViewById(R.id.pb_pending_send)
            tvFileSize = imageLayout.findViewById(R.id.tvFileSize)
            llFileSize = imageLayout.findViewById(R.id.llFileSize)
            ivSendFail = imageLayout.findViewById(R.id.iv_sending_failed)
            btnReUpload = imageLayout.findViewById(R.id.btnReSend)
            textMessageTime = imageLayout.findViewById(R.id.text_message_time_send)
            imgMessage = imageLayout.findViewById(R.id.iv_image_message_send)
            pbLoadingImage = imageLayout.findViewById(R.id.pb_loading_image_send)
            replyContent = imageLayout.findViewById(R.id.tvReplyText)
            replyName = imageLayout.findViewById(R.id.tvReplyName)

            if (baseBarColor != null) {
                val sd = GradientDrawable()
                sd.shape = GradientDrawable.RECTANGLE
                // GradientDrawable reads four (x, y) pairs in the order top-left, top-right,
                // bottom-right, bottom-left. The two zeros make the bottom-right corner square,
                // and the other three corners get a 15dp radius.
                sd.cornerRadii = floatArrayOf(
                    context.dip2px(15f).toFloat(),
                    context.dip2px(15f).toFloat(),
                    context.dip2px(15f).toFloat(),
                    context.dip2px(15f).toFloat(),
                    context.dip2px(0f).toFloat(),
                    context.dip2px(0f).toFloat(),
                    context.dip2px(15f).toFloat(),
                    context.dip2px(15f).toFloat()
                )
                sd.setColor(Color.parseColor(baseBarColor))

                val layout = imageLayout.findViewById<FrameLayout>(R.id.chatMessageView)
                layout.background = sd
            }
        } else {
            imageLayout =
                inflater.inflate(R.layout.row_chat_image_receive, chatElementInterface.parentView, false)
            // This drawable becomes the avatar placeholder. It is tinted below when a base color
            // exists.
            val defaultIcon = ContextCompat.getDrawable(
                context,
                R.drawable.ic_avatar_circle_filled_color_blue
            )
            tvFileSize = imageLayout.findViewById(R.id.tvFileSize)
            llFileSize = imageLayout.findViewById(R.id.llFileSize)
            tvUserName = imageLayout.findViewById(R.id.tv_user_name)
            imageView = imageLayout.findViewById<CircleImageView>(R.id.imv_message_avatar)
            textMessageTime = imageLayout.findViewById(R.id.text_message_time_receive)
            imgMessage = imageLayout.findViewById(R.id.iv_image_message_receive)
            pbLoadingImage = imageLayout.findViewById(R.id.pb_loading_image_receive)
            replyContent = imageLayout.findViewById(R.id.tvReplyText)
            replyName = imageLayout.findViewById(R.id.tvReplyName)

            if (baseBarColor != null) {
                tvUserName!!.setTextColor(Color.parseColor(baseBarColor))
                // SRC_IN keeps the drawable's shape and replaces its pixels with the base color.
                defaultIcon!!.setColorFilter(
                    Color.parseColor(baseBarColor),
                    PorterDuff.Mode.SRC_IN
                )
            }
            imageView?.let {
                it.loadImage(
                    cxt = context,
                    source = vChatMessages.senderPic,
                    placeHolder = defaultIcon,
                    isCircle = true
                )
            }
            tvUserName?.text = vChatMessages.senderName
        }

//        Hide/Show some elements by default state
        if (vChatMessages.sendStatus == "pending" || vChatMessages.sendStatus == "uploading") {
            // The statuses "pending" and "uploading" show only the progress animation. On received
            // rows these three calls do nothing, because the views are null.
            pbPendingSend?.visibility = View.VISIBLE
            btnReUpload?.visibility = View.GONE
            ivSendFail?.visibility = View.GONE
        } else if (vChatMessages.sendStatus == "failed") {
            pbPendingSend?.visibility = View.GONE
            btnReUpload?.visibility = View.VISIBLE
            ivSendFail?.visibility = View.VISIBLE
        } else {
            pbPendingSend?.visibility = View.GONE
            btnReUpload?.visibility = View.GONE
            ivSendFail?.visibility = View.GONE
        }
        try {
            // The content is first parsed as a generic JsonElement. Only a non-primitive element
            // is mapped to PhotoExtraData. Any parse error is swallowed and leaves photoExtraData
            // null, and so does a null parse result, which fails on isJsonPrimitive inside the
            // try.
            val jsonObject = Gson().fromJson<JsonElement>(
                vChatMessages.content,
                JsonElement::class.java
            )
            if (!jsonObject.isJsonPrimitive) {
                photoExtraData = Gson().fromJson(jsonObject, PhotoExtraData::class.java)
            }
        } catch (e: Exception) {
        }

        // A size of null or 0 hides the size row. Any other value is formatted by getSizeOfFile in
        // megabytes.
        if (photoExtraData?.size == null || photoExtraData?.size == 0) {
            llFileSize.visibility = View.GONE
        } else {
            llFileSize.visibility = View.VISIBLE
            tvFileSize.text = getSizeOfFile(photoExtraData!!.size, FileSizeType.MB)
        }

        textMessageTime.text = getTimeFormDateTime(vChatMessages.sendDate)

        if (own) {
            // A file that exists at localPath is loaded in preference to any remote source. The
            // spinner is hidden only by the success callback.
            val file = File(vChatMessages.localPath)
            //If the file exists at the local path, load it into imageView
            if (file.exists()) {
                pbLoadingImage.visibility = View.VISIBLE
                imgMessage.loadImage(
                    cxt = context,
                    source = vChatMessages.localPath,
                    placeHolder = null,
                    placeHolderResource = imgMessage,
                    doOnSuccess = {
                        pbLoadingImage.visibility = View.GONE
                    }
                )
            } else {
                pbLoadingImage.visibility = View.VISIBLE
                // apply returns its receiver, so the elvis fallback runs only when photoExtraData
                // is null. In that case the raw content string becomes the image source.
                photoExtraData?.apply {
                    imgMessage.loadImage(
                        cxt = context,
                        source = fileName,
                        placeHolder = null,
                        placeHolderResource = imgMessage,
                        doOnSuccess = {
                            pbLoadingImage.visibility = View.GONE
                        }
                    )
                } ?: imgMessage.loadImage(
                    cxt = context,
                    source = vChatMessages.content,
                    placeHolder = null,
                    placeHolderResource = imgMessage,
                    doOnSuccess = {
                        pbLoadingImage.visibility = View.GONE
                    }
                )
            }
        } else if (!own) {
            // On received rows the spinner is shown only on the metadata path. The content
            // fallback loads without making it visible.
            photoExtraData?.apply {
                pbLoadingImage.visibility = View.VISIBLE
                imgMessage.loadImage(
                    cxt = context,
                    source = fileName,
                    placeHolder = null,
                    placeHolderResource = imgMessage,
                    doOnSuccess = {
                        pbLoadingImage.visibility = View.GONE
                    }
                )
            } ?: imgMessage.loadImage(
                cxt = context,
                source = vChatMessages.content,
                placeHolder = null,
                placeHolderResource = imgMessage,
                doOnSuccess = {
                    pbLoadingImage.visibility = View.GONE
                }
            )
        }

        // Rebuilds the send request from the stored message. With metadata, fileName is
        // overwritten with localPath on the shared photoExtraData object, which is then serialized
        // as the content. Without metadata, the original content is reused. Both paths upload the
        // file at localPath, and localKey must be non-null or the !! throws.
        btnReUpload?.setOnClickListener {
            val message = SendChatMessage()
            message.chatId = vChatMessages.chatId
            val file = if (photoExtraData != null) {
                photoExtraData!!.fileName = vChatMessages.localPath
                val extraJson: String = Gson().toJson(photoExtraData)
                message.content = extraJson
                File(vChatMessages.localPath)
            } else {
                val file = File(vChatMessages.localPath)
                message.content = vChatMessages.content
                file
            }
            message.type = MessageType.PHOTO.value
            message.localKey = vChatMessages.localKey!!

            viewModel.resendUploadFile(message, file, photoExtraData)
        }

        //Show profile image
        imageView?.setOnClickListener {
            // Only received rows have an avatar view, so this listener exists only there.
            profileImagePreview(vChatMessages, baseBarColor)
        }

        //On message image click event
        imgMessage.setOnClickListener {
            photoExtraData?.apply {
                // The full image source matches the one used for the row: the metadata fileName
                // when metadata exists, otherwise the raw content.
                showImageDialog(context, 80, fileName)
            } ?: showImageDialog(context, 80, vChatMessages.content)
        }
        //Handling show more action dialog if user long click message image
        if (own) {
            // Only sent rows get the more-actions dialog. Returning true consumes the long press,
            // so the ordinary click that opens the image dialog does not also fire.
            imgMessage.setOnLongClickListener {
                val messageLayout =
                    imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                onMoreActionDialogShow(
                    imgMessage,
                    vChatMessages,
                    baseBarColor,
                    messageLayout
                )
                true
            }

            //Handling show more action dialog if user long click message root layout
            imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                .setOnLongClickListener {
                    // Long-pressing the bubble outside the image opens the same dialog, with the
                    // same arguments as the image long-press.
                    val messageLayout =
                        imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                    onMoreActionDialogShow(
                        imgMessage,
                        vChatMessages,
                        baseBarColor,
                        messageLayout
                    )
                    true
                }
        }

        //set view reply content
        val layoutReply = imageLayout.findViewById<LinearLayout>(R.id.llReply)
        // A replyId of 0 means the message is not a reply, so the quoted block is hidden. The
        // reply text and name are still assigned either way.
        layoutReply.visibility = if (vChatMessages.replyId == 0) View.GONE else View.VISIBLE
        replyContent.text = vChatMessages.replayText
        replyName.text = vChatMessages.replyName

        // Clearing the parent first makes this row its only child. invalidate and requestLayout
        // then make it redraw and measure the new content.
        chatElementInterface.parentView.removeAllViews()
        chatElementInterface.parentView.addView(imageLayout)
        chatElementInterface.parentView.invalidate()
        chatElementInterface.parentView.requestLayout()
    }

}
