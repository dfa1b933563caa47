/*
 * Builds one voice-message row in a chat list and keeps it in step with a shared audio player. The
 * constructor picks a sent or received layout, binds its views and sets visibility from the
 * message's send status. It reads optional JSON extra data from the message content, wires play,
 * pause and seek to MusicPlay, and attaches the row to the parent view. The player calls back
 * through the MusicPlay.MusicPlayRel overrides to switch buttons, move the seek bar and fill the
 * time label. Rows share the view model's playingVoiceMessageId, so a row resets when another
 * message starts playing; a local duration LiveData drives the time label.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.File
import linc.com.amplituda.Amplituda
import org.welvoria.school.R
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.controller.utils.getTimeFormDateTime
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.data.models.local.masterchat.VoiceExtraData
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView
import org.welvoria.school.mvvm.util.waveSeekBarUtils.SeekBarOnProgressChanged
import org.welvoria.school.mvvm.util.waveSeekBarUtils.WaveformSeekBar

/**
 * The row is a sent row only when messageType equals ChatElementType.SEND_AUDIO.value; any other
 * value, including the default, builds a received row.
 */
class VoiceChatElement(
    chatElementInterface: ChatElementInterface,
    messageType: Int = 2
) : ChatElement(chatElementInterface),MusicPlay.MusicPlayRel {

    val voiceLayout: View
    /**
     * Stays null when the message content is not a JSON object, for example a plain file path or
     * text that Gson cannot parse; the code then uses the content itself as the audio path.
     */
    private var voiceExtraData: VoiceExtraData? = null
    lateinit var vChatMessages: VChatMessages
    /**
     * Set from the stored extra data or from the player's getDuration callback. Its observer
     * writes the formatted length into tvVoiceTime.
     */
    private val duration = MutableLiveData<Long>()
    lateinit var context: Context
    var pbPendingSend: LottieAnimationView? = null
    lateinit var textMessageTime: TextView
    lateinit var btnVoicePlay: ImageView
    lateinit var btnVoicePause: ImageView
    lateinit var pbLoadingMusic: ProgressBar
    lateinit var audioSeekBar: WaveformSeekBar
    private lateinit var replyContent: TextView
    private lateinit var replyName: TextView
    var own = false
    /**
     * Written by updateProgress. Reset to 0 when playback ends or another message takes the
     * player.
     */
    var touchedSeekProgress = 0L
    lateinit var viewModel: MChatMessageViewModel
    lateinit var lifeCycleOwner: LifecycleOwner
    var tvVoiceTime: TextView? = null
    var imvSendingFailed: ImageView? = null
    var btnVoiceUpload: ImageView? = null
    var tvUserName: TextView? = null
    var imageView: ImageView? = null

    init {
        context = chatElementInterface.context
        this.vChatMessages = chatElementInterface.vChatMessage
        this.viewModel = chatElementInterface.viewModel
        this.lifeCycleOwner = chatElementInterface.lifecycleOwner
        // May be null; when present it is passed to Color.parseColor for the bubble, name and
        // avatar tint.
        val myColor = viewModel.getBaseBarColor()
        own = messageType == ChatElementType.SEND_AUDIO.value
        val inflater = LayoutInflater.from(chatElementInterface.context)
        // Registered before tvVoiceTime is assigned. The observer reads tvVoiceTime only when a
        // value is delivered, so it sees the view bound below.
        observeDuration()
        if (own) {
            voiceLayout = inflater.inflate(R.layout.row_chat_voice_send, chatElementInterface.parentView, false)
            pbPendingSend = voiceLayout.findViewById(R.id.pb_pending_send)
            textMessageTime = voiceLayout.findViewById(R.id.text_message_time_send)
            btnVoicePlay = voiceLayout.findViewById(R.id.btn_voice_play_send)
            btnVoicePause = voiceLayout.findViewById(R.id.btn_voice_pause_send)
            pbLoadingMusic = voiceLayout.findViewById(R.id.pb_loading_music_send)
            audioSeekBar = voiceLayout.findViewById(R.id.audio_seek_bar_send)
            replyContent = voiceLayout.findViewById(R.id.tvReplyText)
            replyName = voiceLayout.findViewById(R.id.tvReplyName)
            tvVoiceTime = voiceLayout.findViewById(R.id.tvVoiceTime)
            imvSendingFailed = voiceLayout.findViewById(R.id.iv_sending_failed)
            btnVoiceUpload = voiceLayout.findViewById(R.id.btn_voice_upload_send)

            if (myColor != null) {
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE;
                // GradientDrawable takes eight radii as x/y pairs for top-left, top-right,
                // bottom-right and bottom-left. Here that is 15,15 | 15,15 | 0,0 | 15,15 dp, so
                // only the bottom-right corner of the sent bubble is square.
                shape.cornerRadii = floatArrayOf(
                    dip2px(context, 15f).toFloat(), dip2px(
                        context,
                        15f
                    ).toFloat(),
                    dip2px(
                        context,
                        15f
                    ).toFloat(),
                    dip2px(context, 15f).toFloat(),
                    dip2px(context, 0f).toFloat(),
                    dip2px(
                        context,
                        0f
                    ).toFloat(),
                    dip2px(
                        context,
                        15f
                    ).toFloat(),
                    dip2px(context, 15f).toFloat()
                )
                shape.setColor(Color.parseColor(myColor))
                val layout = voiceLayout.findViewById<LinearLayout>(R.id.chatMessageView)
                layout.background = shape
            }
            // Resend path. With extra data, fileName is replaced by the local path and the whole
            // object is re-serialized as content. Without it, the content is itself the file path.
            // localKey!! throws if the message has no local key.
            btnVoiceUpload?.setOnClickListener {
                val chatRequest = SendChatMessage()
                chatRequest.chatId = vChatMessages.chatId
                val voiceFile: File
                // voiceExtraData is parsed further down in init, but this listener runs on a later
                // click and so sees the parsed value.
                if (voiceExtraData != null) {
                    voiceExtraData!!.fileName = vChatMessages.localPath
                    val jsonContent = Gson().toJson(voiceExtraData)
                    chatRequest.content = jsonContent
                    voiceFile = File(vChatMessages.localPath)
                } else {
                    chatRequest.content = vChatMessages.content
                    voiceFile = File(vChatMessages.content)
                }
                chatRequest.type = MessageType.AUDIO.value
                chatRequest.localKey = vChatMessages.localKey!!
                viewModel.resendUploadFile(chatRequest, voiceFile, voiceExtraData)
            }
        } else {
            // Received rows never assign pbPendingSend, imvSendingFailed or btnVoiceUpload, so the
            // safe calls on them below do nothing for this layout.
            voiceLayout = inflater.inflate(R.layout.row_chat_voice_receive, chatElementInterface.parentView, false)
            val circle = ContextCompat.getDrawable(context, R.drawable.ic_avatar_circle_filled_color_blue)
            tvVoiceTime = voiceLayout.findViewById(R.id.tvVoiceTime)
            tvUserName = voiceLayout.findViewById(R.id.tv_user_name)
            imageView = voiceLayout.findViewById<CircleImageView>(R.id.imv_message_avatar)
            tvUserName!!.text = vChatMessages.senderName ?: ""
            replyContent = voiceLayout.findViewById(R.id.tvReplyText)
            replyName = voiceLayout.findViewById(R.id.tvReplyName)
            textMessageTime = voiceLayout.findViewById(R.id.text_message_time_receive)
            btnVoicePlay = voiceLayout.findViewById(R.id.btn_voice_play_receive)
            btnVoicePause = voiceLayout.findViewById(R.id.btn_voice_pause_receive)
            pbLoadingMusic = voiceLayout.findViewById(R.id.pb_loading_music_receive)
            audioSeekBar = voiceLayout.findViewById(R.id.audio_seek_bar_receive)
            if (myColor != null) {
                tvUserName!!.setTextColor(Color.parseColor(myColor))
                // Tints the placeholder avatar drawable. That drawable is then passed to loadImage
                // as the fallback image.
                circle!!.setColorFilter(Color.parseColor(myColor), PorterDuff.Mode.SRC_IN)
            }

            imageView?.loadImage(context, vChatMessages.senderPic, circle, true)
        }

        // "pending" and "uploading" show only the spinners. "failed" hides playback and shows the
        // retry button. Any other status, null included, shows the play button.
        if (vChatMessages.sendStatus == "pending" || vChatMessages.sendStatus == "uploading") {
            pbPendingSend?.visibility = View.VISIBLE
            btnVoicePlay.visibility = View.GONE
            btnVoicePause.visibility = View.GONE
            pbLoadingMusic.visibility = View.VISIBLE
            imvSendingFailed?.visibility = View.GONE
            btnVoiceUpload?.visibility = View.GONE
        } else if (vChatMessages.sendStatus == "failed") {
            pbPendingSend?.visibility = View.GONE
            btnVoicePlay.visibility = View.GONE
            btnVoicePause.visibility = View.GONE
            pbLoadingMusic.visibility = View.GONE
            imvSendingFailed?.visibility = View.VISIBLE
            btnVoiceUpload?.visibility = View.VISIBLE
        } else {
            pbPendingSend?.visibility = View.GONE
            btnVoicePlay.visibility = View.VISIBLE
            btnVoicePause.visibility = View.GONE
            pbLoadingMusic.visibility = View.GONE
            imvSendingFailed?.visibility = View.GONE
            btnVoiceUpload?.visibility = View.GONE
        }

        try {
            // A JSON primitive, such as a quoted string, leaves voiceExtraData null. Any parse
            // exception is swallowed with the same result.
            val element = Gson().fromJson(vChatMessages.content, JsonElement::class.java)
            if (!element.isJsonPrimitive) {
                voiceExtraData = Gson().fromJson(element, VoiceExtraData::class.java)
            }
        } catch (e: Exception) {
            // content is not extra data JSON
        }
        imageView?.setOnClickListener {
            profileImagePreview(vChatMessages, myColor)
        }
        textMessageTime.text = getTimeFormDateTime(vChatMessages.sendDate)
        // Playback starts at the seek bar's current progress, so after a pause or a drag it
        // resumes from that point. With extra data the file comes from fileName, otherwise from
        // the raw content.
        btnVoicePlay.setOnClickListener {
            if (voiceExtraData != null) {
                MusicPlay.playerInstance(this).play(context, voiceExtraData!!.fileName, audioSeekBar.progress.toInt())
            } else
                MusicPlay.playerInstance(this).play(context, vChatMessages.content, audioSeekBar.progress.toInt())
        }
        btnVoicePause.setOnClickListener {
            MusicPlay.playerInstance(this).pause()
            // stopPlayerUI leaves failed rows untouched, so pausing never brings back a play
            // button the status logic hid.
            stopPlayerUI()
        }

        audioSeekBar.setOnProgressChanged(object : SeekBarOnProgressChanged {

            override fun onProgressChanged(
                waveformSeekBar: WaveformSeekBar,
                progress: Float,
                fromUser: Boolean
            ) {
                // Only changes flagged fromUser seek the player. Progress pushed by updateProgress
                // does not loop back into seekTo.
                if (fromUser) {
                    MusicPlay.playerInstance(this@VoiceChatElement).seekTo(progress.toInt(),context)
                }
            }
        })

        audioSeekBar.isEnabled = true

        // Only sent rows get the more-actions dialog. The listener sits on the bubble, the outer
        // layout and the seek bar so a long press on any of them opens it, and returning true
        // consumes the press.
        if (own) {
            voiceLayout.findViewById<LinearLayout>(R.id.chatMessageView)
                .setOnLongClickListener { v ->

                    onMoreActionDialogShow(
                        voiceLayout.findViewById<LinearLayout>(R.id.chatMessageView),
                        vChatMessages,
                        myColor,
                        voiceLayout.findViewById<RelativeLayout>(R.id.message_layout)
                    )
                    true
                }
            voiceLayout.findViewById<RelativeLayout>(R.id.message_layout)
                .setOnLongClickListener { v ->
                    onMoreActionDialogShow(
                        voiceLayout.findViewById<LinearLayout>(R.id.ll_seek_bar),
                        vChatMessages,
                        myColor,
                        voiceLayout.findViewById<RelativeLayout>(R.id.message_layout)
                    )
                    true
                }
            audioSeekBar.setOnLongClickListener { v ->
                onMoreActionDialogShow(
                    audioSeekBar,
                    vChatMessages,
                    myColor,
                    voiceLayout.findViewById<RelativeLayout>(R.id.message_layout)
                )
                true
            }
        }
        // A missing or zero stored duration hides the label. The player's getDuration or
        // getCurrentDuration callbacks can show it later.
        if (voiceExtraData == null || voiceExtraData!!.duration == 0L) {
            tvVoiceTime?.text = ""
            tvVoiceTime?.visibility = View.GONE
        } else {
            duration.value = voiceExtraData!!.duration
            tvVoiceTime?.text = getMediaDurationTime(voiceExtraData!!.duration.toInt())
            tvVoiceTime?.visibility = View.VISIBLE
        }

        // The reply header appears only when replyId is non-zero.
        voiceLayout.findViewById<LinearLayout>(R.id.llReply).visibility =
            if (vChatMessages.replyId == 0) View.GONE else View.VISIBLE
        replyContent.text = vChatMessages.replayText
        replyName.text = vChatMessages.replyName

        // Stored samples draw the waveform at once. Otherwise Amplituda decodes the local file and
        // draws it in its callback; amplitudes!! throws if that list comes back null.
        if (voiceExtraData != null) {
            audioSeekBar.setSample(voiceExtraData!!.voiceSampleRate.toIntArray())
        } else {
            val amplituda = Amplituda(context)
            amplituda.fromPath(vChatMessages.localPath)
            amplituda.amplitudesAsList(object : Amplituda.ListCallback {
                override fun onSuccess(amplitudes: List<Int>?) {
                    audioSeekBar.setSampleFrom(amplitudes?.toIntArray()!!)
                }
            })
        }
        // keep the parent from intercepting touches while the seek bar is dragged
        audioSeekBar.setOnTouchListener(object : View.OnTouchListener {
            // Returning false lets the seek bar still handle the event. Only the parent's
            // interception is toggled, and it is released on ACTION_UP.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action != MotionEvent.ACTION_UP){
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }else{
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }

        })

        // The parent is cleared first so it holds only this row's layout.
        chatElementInterface.parentView.removeAllViews()
        chatElementInterface.parentView.addView(voiceLayout)
        chatElementInterface.parentView.invalidate()
        chatElementInterface.parentView.requestLayout()

        // Runs last because its observer and attach listener use the seek bar, buttons and
        // voiceLayout bound above.
        observePlayingSound()
    }

    /**
     * Returns the controls to the idle play state unless the message failed to send.
     */
    private fun stopPlayerUI() {
        if (vChatMessages.sendStatus != "failed") {
            btnVoicePause.visibility = View.GONE
            btnVoicePlay.visibility = View.VISIBLE
            pbLoadingMusic.visibility = View.GONE
        }
    }

    /**
     * Shows only the loading spinner while the player prepares the audio.
     */
    private fun loadingVoice() {
        btnVoicePause.visibility = View.GONE
        btnVoicePlay.visibility = View.GONE
        pbLoadingMusic.visibility = View.VISIBLE
    }

    override fun soundLoading() {
        loadingVoice()
    }

    /**
     * Unlike stopPlayerUI, this resets the buttons whatever the send status is.
     */
    override fun soundStop() {
        btnVoicePause.visibility = View.GONE
        btnVoicePlay.visibility = View.VISIBLE
        pbLoadingMusic.visibility = View.GONE
    }

    /**
     * Publishing this message tells every other row observing playingVoiceMessageId that a
     * different message is now playing, so those rows reset.
     */
    override fun soundPlay(){
        chatElementInterface.viewModel.playingVoiceMessageId.postValue(vChatMessages)
        btnVoicePause.visibility = View.VISIBLE
        btnVoicePlay.visibility = View.GONE
        pbLoadingMusic.visibility = View.GONE
    }

    /**
     * When the stored extra data holds a non-zero duration, that data is written back to the
     * message content through updateMessage. A later bind then parses it and can show the length
     * before any playback.
     */
    override fun soundEnd() {
        touchedSeekProgress = 0
        audioSeekBar.progress = 0f
        btnVoicePause.visibility = View.GONE
        btnVoicePlay.visibility = View.VISIBLE
        pbLoadingMusic.visibility = View.GONE
        if (voiceExtraData != null && voiceExtraData!!.duration != 0L) {
            vChatMessages.content = Gson().toJson(voiceExtraData)
            viewModel.updateMessage(vChatMessages.id, vChatMessages.content)
        }
    }

    /**
     * The player's position goes to both the seek bar and touchedSeekProgress, so the next play
     * starts from here.
     */
    override fun updateProgress(progress: Int) {
        touchedSeekProgress = progress.toLong()
        audioSeekBar.progress = progress.toFloat()
    }

    /**
     * A null position hides the label. Otherwise it shows the position formatted by
     * getMediaDurationTime.
     */
    override fun getCurrentDuration(dur: Long?) {
        tvVoiceTime?.visibility = if(dur == null) View.GONE else View.VISIBLE
        tvVoiceTime?.text = if(dur == null) "" else getMediaDurationTime(dur.toInt())
    }

    /**
     * Example: dur 0 with a stored duration of 12000 shows 12000 formatted. dur 8000 with extra
     * data also saves 8000 into it so soundEnd can persist it. A null fallback is ignored by the
     * duration observer.
     */
    override fun getDuration(dur: Long?) {
        when {
            dur == null || dur == 0L -> {
                duration.value = voiceExtraData?.duration
            }
            voiceExtraData != null -> {
                voiceExtraData!!.duration = dur
                duration.value = dur
            }
            else -> {
                duration.value = dur
            }
        }
    }




    /**
     * The observer resets this row whenever the playing message is not equal to this one, null
     * included. The same observer instance is added again on attach and removed on detach.
     */
    private fun observePlayingSound() {
        val observer = Observer<VChatMessages?> {
            if (it != vChatMessages) {
                audioSeekBar.progress = 0f
                touchedSeekProgress = 0L
                btnVoicePause.visibility = View.GONE
                btnVoicePlay.visibility = View.VISIBLE
                pbLoadingMusic.visibility = View.GONE
            }
        }
        viewModel.playingVoiceMessageId.observe(lifeCycleOwner, observer)
        // Observers are dropped while the row is off screen and added back when it returns.
        voiceLayout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // LiveData ignores a second observe of the same observer with the same owner, so
            // attaching does not duplicate the playing observer. Duration observers are cleared
            // first so observeDuration leaves exactly one.
            override fun onViewAttachedToWindow(v: View) {
                viewModel.playingVoiceMessageId.observe(lifeCycleOwner, observer)
                duration.removeObservers(lifeCycleOwner)
                observeDuration()
            }

            // While detached the row neither reacts to other messages playing nor to duration
            // changes. Any value set meanwhile reaches the new observer when the row reattaches.
            override fun onViewDetachedFromWindow(v: View) {
                viewModel.playingVoiceMessageId.removeObserver(observer)
                duration.removeObservers(lifeCycleOwner)
            }
        })
    }

    /**
     * Null values are skipped, so a missing duration never clears a label that is already shown.
     */
    private fun observeDuration() {
        duration.observe(lifeCycleOwner) {
            it?.let {
                tvVoiceTime?.text = getMediaDurationTime(it.toInt())
                tvVoiceTime?.visibility = View.VISIBLE
            }
        }
    }
}
