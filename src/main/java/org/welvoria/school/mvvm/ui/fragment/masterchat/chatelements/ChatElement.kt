/*
 * Base class for chat message views, holding the collaborators that every message element shares
 * and the actions common to them. At construction it reads the view model, lifecycle owner,
 * context and navigation from the ChatElementInterface it receives, so that interface must be
 * fully set up first. addToParent places a built view into the interface's parent view.
 * profileImagePreview and onMoreActionDialogShow open the sender's profile dialog and the
 * long-press action popup. Both send their results outward through the view model, navigation,
 * SignalR and EventBus. The two formatting helpers turn raw millisecond and byte counts into
 * display strings.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.google.gson.Gson
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation

import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.data.models.requests.chat.ChatCreationData
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageFragment
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses build a specific message view, and the chatElementInterface passed in is the only
 * source of the shared fields below.
 */
abstract class ChatElement(var chatElementInterface: ChatElementInterface) {


    /**
     * Each of these fields is read once from the interface when the element is constructed, so
     * later changes to the interface's properties are not seen here.
     */
    private var vChatMessages: VChatMessages? = chatElementInterface.vChatMessage
    private var isButtonClicked = false
    private val viewModel: MChatMessageViewModel = chatElementInterface.viewModel
    private val lifeCycleOwner: LifecycleOwner = chatElementInterface.lifecycleOwner
    private val context: Context = chatElementInterface.context
    /**
     * This may be null, but the private-chat button in profileImagePreview dereferences it with
     * !!.
     */
    private val mNavigation: BaseFragment.FragmentNavigation? = chatElementInterface.mNavigation


    /**
     * Appends the view to the parent view exposed by the interface, so elements are placed in the
     * order this method is called.
     */
    fun addToParent(view: View) {
        chatElementInterface.parentView.addView(view)
    }


    /**
     * Opens a dialog with the sender's picture, name, a private-chat button and a call button.
     * barColor tints the buttons and the card background.
     */
    fun profileImagePreview(item: VChatMessages, barColor: String?) {
        val dialog = Dialog(context, R.style.ProfileImageDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.mini_profile_view)

        val preview = dialog.findViewById<ImageView>(R.id.iv_preview_image)
        val phError = ContextCompat.getDrawable(context, R.drawable.ic_avatar_filled_grey)
        // When barColor is null, the layout's own colors are kept. Otherwise it must be a string
        // that Color.parseColor accepts, such as "#RRGGBB".
        if (barColor != null) {
            dialog.findViewById<ImageButton>(R.id.btn_open_private_chat)
                .setColorFilter(Color.parseColor(barColor), PorterDuff.Mode.SRC_IN)
            dialog.findViewById<ImageButton>(R.id.btn_rtc_call)
                .setColorFilter(Color.parseColor(barColor), PorterDuff.Mode.SRC_IN)
            val borderDrawable = GradientDrawable()
            borderDrawable.setColor(Color.parseColor(barColor))
            // GradientDrawable reads eight radii as x/y pairs for top-left, top-right,
            // bottom-right and bottom-left. Here the top corners are 10dp and the bottom corners
            // 25dp.
            borderDrawable.cornerRadii =
                floatArrayOf(
                    dip2px(
                        context,
                        10f
                    ).toFloat(),
                    dip2px(
                        context,
                        10f
                    ).toFloat(),
                    dip2px(
                        context,
                        10f
                    ).toFloat(),
                    dip2px(
                        context,
                        10f
                    ).toFloat(),
                    dip2px(
                        context,
                        25f
                    ).toFloat(),
                    dip2px(
                        context,
                        25f
                    ).toFloat(),
                    dip2px(
                        context,
                        25f
                    ).toFloat(),
                    dip2px(
                        context,
                        25f
                    ).toFloat()
                )
            borderDrawable.shape = GradientDrawable.RECTANGLE
            val lay = dialog.findViewById<RelativeLayout>(R.id.miniProfileBack)
            lay.background = borderDrawable
        }
        // loadImage is given two callbacks: the first sets the preview to CENTER_CROP and the
        // second to FIT_CENTER.
        loadImage(
            preview, context, item.senderPic, phError, true,
            {
                preview.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            , {
                preview.scaleType = ImageView.ScaleType.FIT_CENTER

            }
        )
        val userName = dialog.findViewById<TextView>(R.id.tv_user_name)
        userName.text = item.senderName
        val privateChatBtn = dialog.findViewById<ImageButton>(R.id.btn_open_private_chat)
        // Opens a private chat with the sender. It pushes a new message fragment while keeping the
        // current one, then closes the dialog.
        privateChatBtn.setOnClickListener {
            val data = ChatCreationData()
            data.lastName = item.senderName
            data.userId = item.senderId
            data.pic = item.senderPic
            data.chatType = ForumType.PRIVATE
            mNavigation!!.pushFragmentSaveCurrent(MChatMessageFragment.newInstance(data))
            dialog.dismiss()
        }
        // The settings are read once, when the dialog opens. If they are null, the call button
        // keeps the visibility set in the layout.
        val profileSetting = viewModel.baseProfileSettings.value
        if (profileSetting != null) {
            dialog.findViewById<ImageButton>(R.id.btn_rtc_call).visibility =
                if (profileSetting.showVideoCallIcon) View.VISIBLE else View.GONE
        }
        // Send Rtc call request
        dialog.findViewById<ImageButton>(R.id.btn_rtc_call).setOnClickListener {
            // Asks the server for a call to the sender over SignalR. It then posts an "RTC_Call"
            // EventBus event whose eventData is the sender, serialized as an MChatMember in JSON.
            SignalRWebSocket.instance(context)
                .invokeMethod(SignalMethods.CALL_REQUEST.value, item.senderId)
            val fBModel = TileAdapterModel()
            val member = MChatMember(
                item.senderId, item.senderName, "", item.senderPic,
                item.isOnline
            )
            fBModel.eventData = Gson().toJson(member)
            fBModel.event = "RTC_Call"
            EventBus.getDefault().post(Event("RTC_Call", fBModel))
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Highlights selectedView and anchors a popup to view with reply, delete and, for text
     * messages only, copy actions.
     */
    fun onMoreActionDialogShow(
        view: View,
        item: VChatMessages,
        barColor: String?,
        selectedView: View
    ) {

        // The highlight is cleared in the dismiss listener. This covers a button tap, the 7000 ms
        // auto-dismiss and the lifecycle owner ending.
        selectedView.setBackgroundColor(ContextCompat.getColor(context, R.color.glass_shadow))
        val balloon = Balloon.Builder(context)
            .setArrowSize(2)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            // Int.MIN_VALUE wraps the content
            .setWidth(Int.MIN_VALUE)
            .setHeight(Int.MIN_VALUE)
            .apply { marginRight = 10 }
            .setAutoDismissDuration(7000)
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setBackgroundDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.curve_white_back
                )
            )
            .setLayout(
                if (item.messageType != MessageType.TEXT.value) R.layout.chat_more_action_without_copy
                else R.layout.chat_more_action_tool_bar
            )
            .setLifecycleOwner(lifeCycleOwner)
            .build()
        // Registered before show, so every way the balloon closes resets the background.
        balloon.setOnBalloonDismissListener {
            selectedView.setBackgroundColor(Color.TRANSPARENT)
        }
        balloon.show(view)
        // Each button lookup is null-checked because the non-text layout has no copy row. The
        // reply row only closes the popup.
        val replyBtn = balloon.getContentView().findViewById<LinearLayout>(R.id.llReply)
        if (replyBtn != null) {
            replyBtn.setOnClickListener {
                balloon.dismiss()
            }
        }
        val deleteBtn = balloon.getContentView().findViewById<LinearLayout>(R.id.llDelete)
        if (deleteBtn != null) {
            deleteBtn.setOnClickListener {
                balloon.dismiss()
                // The delete request is built before confirmation, but viewModel.deleteMessage
                // runs only from the OK callback. Its content field carries the message id as a
                // string, and its type is DELETE.
                val deleteMessage = SendChatMessage()
                deleteMessage.chatId = item.chatId
                deleteMessage.content = item.id.toString()
                deleteMessage.type = MessageType.DELETE.value
                // show user alert whether wants or not
                showMessage(
                    context,
                    "",
                    message = context.getString(R.string.delete_chat_confirm),
                    buttonText = context.getString(R.string.ok),
                    buttonNegative = context.getString(R.string.no),
                    onOkCallBack = {
                        viewModel.deleteMessage(
                            deleteMessage
                        )
                    }
                )

            }
        }
        val copyBtn = balloon.getContentView().findViewById<LinearLayout>(R.id.llCopy)
        if (copyBtn != null) {
            copyBtn.setOnClickListener {
                balloon.dismiss()
                // Puts the message text on the system clipboard under a fixed label, then shows a
                // short toast.
                val clipboard: ClipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("copyInviteText", item.content)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    context,
                    "متن کپی شد",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    /**
     * Converts milliseconds to "mm:ss". For example, 125000 gives 125000/60000 = 2 minutes and
     * (125000 % 60000)/1000 = 5 seconds, so the result is "02:05".
     */
    fun getMediaDurationTime(dur: Int): String {
        val mCurrentPosition = dur / 60000 % 60000
        val sCurrent = dur % 60000 / 1000
        //formatting milliseconds to string
        val time = String.format("%02d:%02d", mCurrentPosition, sCurrent);
        val duration = "$time"
        return duration
    }

    /**
     * Integer division truncates. In KB mode, 1,500,999 gives "1500 KB". In MB mode,
     * 3,000,000/1,024,000 = 2 gives "2 MB", while 500,000 gives 0 and so falls back to "500 KB".
     */
    fun getSizeOfFile(size: Int, type: FileSizeType = FileSizeType.KB): String {
        return when (type) {
            FileSizeType.KB -> {
                "${size / 1000} KB"
            }
            FileSizeType.MB -> {
                val kbSize = size / 1024000
                if (kbSize > 0) "$kbSize MB" else "${size / 1000} KB"
            }
            else -> ""
        }
    }

}
