/*
 * Builds one chat row for a video message, as either a sent or a received bubble, and puts it into
 * the host's parent view. All the work happens in the constructor. It takes the context, message,
 * view model and lifecycle owner from the ChatElementInterface, inflates the layout for the
 * message's direction and binds its views. It then sets the status indicators from the message's
 * sendStatus, parses optional video extra data from the content, loads a thumbnail and wires the
 * listeners. Last, it swaps the row into the parent and starts observing upload progress for the
 * message's local key.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

import java.io.File

import org.welvoria.school.R
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.utils.getTimeFormDateTime
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.ChatEvent
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.data.models.local.masterchat.VideoExtraData
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView
import org.greenrobot.eventbus.EventBus

/**
 * own is true only when messageType equals ChatElementType.SEND_VIDEO.value. Every other value,
 * including the default, selects the receive layout and its avatar and name views.
 */
class VideoChatElement(chatElementInterface: ChatElementInterface, messageType: Int = 3) :
    ChatElement(chatElementInterface) {

    var context: Context
    var vChatMessages: VChatMessages
    var viewModel: MChatMessageViewModel
    var lifeCycleOwner: LifecycleOwner
    /**
     * Decides the layout, the bubble tint, and whether long-press actions are attached.
     */
    var own: Boolean = false
    val imageLayout: View
    /**
     * The next few nullable views (this one, pbCircleProgress, ivSendFail, btnReUplaod) are bound
     * only in the sent branch. On received rows they stay null, so every use goes through ?.
     */
    var pbPendingSend: LottieAnimationView? = null
    var textMessageTime: TextView
    /**
     * Both branches of init assign llFileSize and tvFileSize before the size block reads them.
     */
    lateinit var llFileSize: LinearLayout
    lateinit var tvFileSize: TextView
    var imgMessage: ImageView
    var pbLoadingImage: ProgressBar
    var imvPlayBtn: ImageView
    var playVideoCnt: FrameLayout
    var pbCircleProgress: ProgressBar? = null
    var ivSendFail: ImageView? = null
    var btnReUplaod: FrameLayout? = null
    private var replyContent: TextView
    private var replyName: TextView
    /**
     * tvUserName and imageView are bound only for received rows, where they show the sender's name
     * and avatar.
     */
    var tvUserName: TextView? = null
    var imageView: ImageView? = null
    /**
     * Stays null unless the message content parses as a JSON object or array; see the extra data
     * block below.
     */
    var videoExtraData: VideoExtraData? = null

    init {
        context = chatElementInterface.context
        vChatMessages = chatElementInterface.vChatMessage
        viewModel = chatElementInterface.viewModel
        lifeCycleOwner = chatElementInterface.lifecycleOwner

        // A null colour leaves the layout's own bubble and name colours in place. A non-null value
        // goes through Color.parseColor, which throws on a string it cannot parse.
        val baseBarColorString = viewModel.getBaseBarColor()
        val inflater = LayoutInflater.from(chatElementInterface.context)
        own = messageType == ChatElementType.SEND_VIDEO.value

        if (own) {
            imageLayout = inflater.inflate(
                R.layout.row_chat_video_send,
                chatElementInterface.parentView as ViewGroup,
                false
            )

            pbPendingSend = imageLayout.findViewById(R.id.pb_pending_send)
            textMessageTime = imageLayout.findViewById(R.id.text_message_time_send)
            llFileSize = imageLayout.findViewById(R.id.llFileSize)
            tvFileSize = imageLayout.findViewById(R.id.tvFileSize)
            imgMessage = imageLayout.findViewById(R.id.iv_video_message_send)
            pbLoadingImage = imageLayout.findViewById(R.id.pb_loading_video_send)
            imvPlayBtn = imageLayout.findViewById(R.id.imvPlayBtnSend)
            playVideoCnt = imageLayout.findViewById(R.id.flVideoChatCntSend)

            pbCircleProgress = imageLayout.findViewById(R.id.pb_circle_progress)
            ivSendFail = imageLayout.findViewById(R.id.iv_sending_failed)
            btnReUplaod = imageLayout.findViewById(R.id.btnReSend)
            replyContent = imageLayout.findViewById(R.id.tvReplyText)
            replyName = imageLayout.findViewById(R.id.tvReplyName)

            if (baseBarColorString != null) {
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                // GradientDrawable reads these as four x/y radius pairs: top-left, top-right,
                // bottom-right, bottom-left. Only the bottom-right corner is 0, so that corner is
                // square and the other three are rounded by 15dp.
                shape.cornerRadii = floatArrayOf(
                    context.dip2px(15f), context.dip2px(15f), context.dip2px(15f),
                    context.dip2px(15f), context.dip2px(0f), context.dip2px(0f),
                    context.dip2px(15f), context.dip2px(15f)
                )
                shape.setColor(Color.parseColor(baseBarColorString))
                imageLayout.findViewById<LinearLayout>(R.id.chatMessageView).background = shape
            }
        } else {
            imageLayout = inflater.inflate(
                R.layout.row_chat_video_receive,
                chatElementInterface.parentView as ViewGroup,
                false
            )

            // Used as the avatar placeholder. When a base colour exists, it is tinted with SRC_IN
            // so the filled circle takes that colour.
            val bgAvatar = ContextCompat.getDrawable(context, R.drawable.ic_avatar_circle_filled_color_blue)

            tvUserName = imageLayout.findViewById(R.id.tv_user_name)
            imageView = imageLayout.findViewById<CircleImageView>(R.id.imv_message_avatar)
            llFileSize = imageLayout.findViewById(R.id.llFileSize)
            tvFileSize = imageLayout.findViewById(R.id.tvFileSize)
            textMessageTime = imageLayout.findViewById(R.id.text_message_time_receive)
            imgMessage = imageLayout.findViewById(R.id.iv_video_message_receive)
            pbLoadingImage = imageLayout.findViewById(R.id.pb_loading_video_receive)
            imvPlayBtn = imageLayout.findViewById(R.id.imvPlayBtnReceive)
            playVideoCnt = imageLayout.findViewById(R.id.flVideoChatCntReceive)
            replyContent = imageLayout.findViewById(R.id.tvReplyText)
            replyName = imageLayout.findViewById(R.id.tvReplyName)

            if (baseBarColorString != null) {
                tvUserName!!.setTextColor(Color.parseColor(baseBarColorString))
                bgAvatar!!.setColorFilter(Color.parseColor(baseBarColorString), PorterDuff.Mode.SRC_IN)
            }
            imageView?.loadImage(context, vChatMessages.senderPic, bgAvatar, true)
            tvUserName?.text = vChatMessages.senderName
        }

        // For handling onPending ,sendingFailed,sendingOk
        if (vChatMessages.sendStatus == "pending") {
            // Pending shows the indeterminate pending animation and hides play, retry and the
            // failure icon. Uploading, below, swaps in the circular progress bar that
            // observeUploadProgress drives.
            imageLayout.findViewById<FrameLayout>(R.id.fl_video_buttons)?.visibility = View.VISIBLE
            pbPendingSend?.visibility = View.VISIBLE
            pbCircleProgress?.visibility = View.GONE
            imvPlayBtn.visibility = View.GONE
            btnReUplaod?.visibility = View.GONE
            ivSendFail?.visibility = View.GONE

        } else if (vChatMessages.sendStatus == "uploading") {
            imageLayout.findViewById<FrameLayout>(R.id.fl_video_buttons)?.visibility = View.VISIBLE
            pbPendingSend?.visibility = View.GONE
            pbCircleProgress?.visibility = View.VISIBLE
            imvPlayBtn.visibility = View.GONE
            btnReUplaod?.visibility = View.GONE
            ivSendFail?.visibility = View.GONE

        } else if (vChatMessages.sendStatus == "failed") {
            // Failed hides the button frame and shows the retry button and failure icon. Any other
            // status counts as sent and shows the play button.
            pbPendingSend?.visibility = View.GONE
            imageLayout.findViewById<FrameLayout>(R.id.fl_video_buttons)?.visibility = View.GONE
            imvPlayBtn.visibility = View.GONE
            btnReUplaod?.visibility = View.VISIBLE
            ivSendFail?.visibility = View.VISIBLE

        } else {
            pbPendingSend?.visibility = View.GONE
            pbCircleProgress?.visibility = View.GONE
            imvPlayBtn.visibility = View.VISIBLE
            btnReUplaod?.visibility = View.GONE
            ivSendFail?.visibility = View.GONE
        }
        // For ExtraData
        try {
            // Content is parsed to a JsonElement first, so a JSON primitive stays as raw content
            // rather than becoming extra data. Invalid JSON throws and is caught. Null content
            // makes fromJson return null, and the isJsonPrimitive call then throws into the same
            // catch.
            val jElement = Gson().fromJson(vChatMessages.content, JsonElement::class.java)
            if (!jElement.isJsonPrimitive) {
                val de = Gson().fromJson(jElement, VideoExtraData::class.java)
                videoExtraData = de
            }
        } catch (e: Exception) {
            // content is not extra data JSON; keep showing it as plain content
        }

        // Missing extra data, or a size of 0, hides the size row. Otherwise the size is formatted
        // in megabytes by getSizeOfFile.
        if (videoExtraData == null || videoExtraData?.size == 0) {
            llFileSize.visibility = View.GONE
        } else {
            llFileSize.visibility = View.VISIBLE
            tvFileSize.text = getSizeOfFile(videoExtraData!!.size, FileSizeType.MB)
        }

        // Shows the message's sendDate as formatted by getTimeFormDateTime.
        textMessageTime.text = getTimeFormDateTime(vChatMessages.sendDate)
        // The spinner stays visible until the thumbnail loads. The success callback hides it and,
        // for sent messages, shows the play button.
        pbLoadingImage.visibility = View.VISIBLE

        // The thumbnail source is the extra data's fileName when present, otherwise the raw
        // content, loaded with 0.3 blur. In the callback, the play button appears only when the
        // status is none of pending, uploading or failed, which keeps it consistent with the
        // status block above.
        if (videoExtraData != null) {
            imgMessage.loadImage(
                context,
                videoExtraData!!.fileName,
                null,
                bgPlaceHolder = imgMessage,
                doOnSuccess = {
                    pbLoadingImage.visibility = View.GONE
                    if (vChatMessages.sendStatus !in listOf("pending", "uploading", "failed"))
                        imvPlayBtn.visibility = View.VISIBLE
                },
                blurIntensity = 0.3f
            )
        } else {
            imgMessage.loadImage(
                context,
                vChatMessages.content,
                null,
                bgPlaceHolder = imgMessage,
                doOnSuccess = {
                    pbLoadingImage.visibility = View.GONE
                    if (vChatMessages.sendStatus !in listOf("pending", "uploading", "failed"))
                        imvPlayBtn.visibility = View.VISIBLE
                },
                blurIntensity = 0.3f
            )
        }

        // Only sent rows get long-press actions. Both the image and the surrounding message_layout
        // open the same dialog and return true to consume the event.
        if (own) {
            imgMessage.setOnLongClickListener {
                onMoreActionDialogShow(
                    imgMessage,
                    vChatMessages,
                    baseBarColorString,
                    imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                )
                return@setOnLongClickListener true
            }
            imageLayout.findViewById<RelativeLayout>(R.id.message_layout).setOnLongClickListener {
                onMoreActionDialogShow(
                    imgMessage,
                    vChatMessages,
                    baseBarColorString,
                    imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                )
                return@setOnLongClickListener true
            }
        }

        // Retry rebuilds a send request from the stored message. With extra data, fileName is
        // overwritten with localPath and the message content is re-serialised from it, so the
        // upload reads the local file. Without extra data, the file is localPath and the content
        // is reused. localKey!! throws if the message has no local key.
        btnReUplaod?.setOnClickListener {
            val sendChatMessage = SendChatMessage()
            sendChatMessage.chatId = vChatMessages.chatId
            val file: File
            if (videoExtraData != null) {
                videoExtraData!!.fileName = vChatMessages.localPath
                vChatMessages.content = Gson().toJson(videoExtraData)
                file = File(videoExtraData!!.fileName)
            } else {
                file = File(vChatMessages.localPath)
                sendChatMessage.content = vChatMessages.content
            }
            // Set after the branch so both paths send the current content, including the
            // re-serialised JSON from the extra-data path.
            sendChatMessage.content = vChatMessages.content
            sendChatMessage.type = MessageType.VIDEO.value
            sendChatMessage.localKey = vChatMessages.localKey!!
            viewModel.resendUploadFile(sendChatMessage, file, videoExtraData)
        }

        // Play posts a "PLAY_BEFORE_VIDEO" ChatEvent on the default EventBus. The TileAdapterModel
        // is serialised with a Gson that writes only @Expose-annotated fields. beforeVideo gets
        // the full URL of fileName, or of the raw content when there is no extra data.
        imvPlayBtn.setOnClickListener {
            EventBus.getDefault().post(
                ChatEvent(
                    "PLAY_BEFORE_VIDEO", GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(
                        TileAdapterModel().apply {
                            beforeVideo = getFullUrl(videoExtraData?.fileName ?: vChatMessages.content)
                        }

                    )
                )
            )
        }
        // imageView is bound only for received rows, so avatar preview exists only there.
        imageView?.setOnClickListener {
            profileImagePreview(vChatMessages, baseBarColorString)
        }

        // A replyId of 0 means the message is not a reply and the reply strip is hidden. The reply
        // text and name are still assigned either way.
        imageLayout.findViewById<LinearLayout>(R.id.llReply).visibility =
            if (vChatMessages.replyId == 0) View.GONE else View.VISIBLE
        replyContent.text = vChatMessages.replayText
        replyName.text = vChatMessages.replyName
        // The parent is cleared first, so it only ever holds this element's row; whatever it
        // showed before is dropped.
        chatElementInterface.parentView.removeAllViews()
        chatElementInterface.parentView.addView(imageLayout)
        chatElementInterface.parentView.invalidate()
        chatElementInterface.parentView.requestLayout()
        // Called last, so progress updates land on the views of the row that is now attached.
        observeUploadProgress()
    }

    /**
     * Looks up the progress stream in viewModel.fileUploadingProcess by the message's localKey and
     * pushes each value into pbCircleProgress. A null localKey, or no entry in the map, attaches
     * nothing. On received rows pbCircleProgress is null, so values are ignored. Each element
     * built for the same key adds another observer tied to lifeCycleOwner.
     */
    private fun observeUploadProgress() {
        vChatMessages.localKey?.let {
            val fileUploadProgress = viewModel.fileUploadingProcess[it]
            fileUploadProgress?.observe(lifeCycleOwner, Observer<Int> { progress ->
                pbCircleProgress?.progress = progress
            })
        }
    }
}
