/*
 * Builds the chat row for one file message and binds it to download state kept in the shared
 * MChatMessageViewModel. The constructor picks a sent or received layout and reads the message
 * content as JSON file metadata, falling back to the raw content as the file name. It then decides
 * whether to offer "open" or "download" by checking for the file on disk. It wires the open,
 * re-upload and download buttons, and observes per-message LiveData that the view model updates
 * during a download. The LiveData for this message id must be replaced before it is observed, and
 * the built row replaces everything in the parent view at the end.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.io.File

import org.welvoria.school.R
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.utils.getTimeFormDateTime
import org.welvoria.school.mvvm.data.models.constants.DOWNLOAD_DOC
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.data.models.local.masterchat.FileExtraData
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.fragment.masterchat.ChatElementInterface
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageViewModel
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView

/**
 * Does all of its work in init, so each new instance fully rebuilds the row for
 * chatElementInterface.vChatMessage. messageType selects the layout: only a value equal to
 * ChatElementType.SEND_FILE.value gives the sent layout, and any other value gives the received
 * one.
 */
class FileChatElement(
    chatElementInterface: ChatElementInterface,
    messageType: Int = 1
) : ChatElement(
    chatElementInterface
) {
    var context: Context = chatElementInterface.context

    var viewModel: MChatMessageViewModel = chatElementInterface.viewModel

    var lifeCycleOwner: LifecycleOwner = chatElementInterface.lifecycleOwner

    var vChatMessages: VChatMessages = chatElementInterface.vChatMessage

    /**
     * Set once in init from messageType. Every later branch (layout, visibility rules, long-click
     * menu, which path the open button tries first) keys off this flag.
     */
    var own: Boolean = false

    /**
     * Assigned exactly once in either branch of init. Because it is a val, both branches must
     * inflate a layout before anything reads it.
     */
    val imageLayout: View

    /**
     * Found only in the sent layout, so it stays null for received messages and is always used
     * through safe calls.
     */
    var pbPendingSend: LottieAnimationView? = null

    lateinit var messageBody: TextView
    lateinit var llFileSize: LinearLayout
    lateinit var tvFileSize: TextView
    lateinit var btnFileShow: ImageButton
    /**
     * Only the sent layout has the re-upload button and the failed icon, so both stay null for
     * received rows.
     */
    var btnReUpload: ImageView? = null
    var imvSendingFailed: ImageView? = null
    lateinit var btnFileDownload: ImageButton
    lateinit var textMessageTime: TextView
    lateinit var pbLoadingDownload: ProgressBar
    lateinit var pbDownloadProgress: ProgressBar

    /**
     * Not lateinit, yet never nullable: both layout branches assign these before the reply section
     * at the end of init uses them.
     */
    private var replyContent: TextView
    private var replyName: TextView

    /**
     * tvUserName and imageView are looked up only in the received layout, so both are null on sent
     * rows.
     */
    var tvUserName: TextView? = null

    var imageView: ImageView? = null

    /**
     * Non-null only when the message content parses as a JSON object or array. When it is null,
     * the raw content string is used as the display name and as the file name.
     */
    var fileExtraData: FileExtraData? = null

    /**
     * Reduces a possibly path-like name to its last segment, so every built path stays one level
     * under the download folder. For example, "docs/report.pdf" becomes "report.pdf", "a/../x.pdf"
     * becomes "x.pdf", and a bare ".." becomes "_..". A null name is treated as empty before
     * splitting.
     */
    private fun localFileName(name: String?): String {
        val baseName = File(name.orEmpty()).name
        return if (baseName == "." || baseName == "..") "_$baseName" else baseName
    }

    init {

        // Drops every observer this lifecycle owner had on the previous LiveData for this message
        // id, then installs fresh instances. Without this, a row built earlier for the same
        // message would keep reacting, and the new observers could replay a stale download state.
        viewModel.downloadState[vChatMessages.id]?.removeObservers(lifeCycleOwner)
        viewModel.downloadProgress[vChatMessages.id]?.removeObservers(lifeCycleOwner)
        viewModel.downloadState[vChatMessages.id] = MutableLiveData()
        viewModel.downloadProgress[vChatMessages.id] = MutableLiveData()


        // Optional theme colour string for Color.parseColor (for example "#RRGGBB"). When it is
        // null, the sent bubble background and the received tints are left as the layouts define
        // them.
        val color = viewModel.getBaseBarColor()

        val inflater = LayoutInflater.from(chatElementInterface.context)

        own = messageType == ChatElementType.SEND_FILE.value

        if (own) {
            // Inflated without attaching (false) so the parent supplies layout params only. The
            // row is attached explicitly at the end of init after the parent is cleared.
            imageLayout = inflater.inflate(
                R.layout.row_chat_file_send,
                chatElementInterface.parentView as ViewGroup,
                false
            )

            pbPendingSend = imageLayout.findViewById(R.id.pb_pending_send)
            messageBody = imageLayout.findViewById(R.id.text_message_body)

            llFileSize = imageLayout.findViewById(R.id.llFileSize)
            tvFileSize = imageLayout.findViewById(R.id.tvFileSize)

            btnFileShow = imageLayout.findViewById(R.id.iv_file_show)
            btnReUpload = imageLayout.findViewById(R.id.btn_re_upload)
            imvSendingFailed = imageLayout.findViewById(R.id.iv_sending_failed)
            btnFileDownload = imageLayout.findViewById(R.id.iv_file_download_send)

            textMessageTime = imageLayout.findViewById(R.id.text_message_time_send)

            pbLoadingDownload = imageLayout.findViewById(R.id.pb_loading_download_send)
            pbDownloadProgress = imageLayout.findViewById(R.id.pb_circle_progress)

            replyContent = imageLayout.findViewById(R.id.tvReplyText)
            replyName = imageLayout.findViewById(R.id.tvReplyName)

            if (color != null) {
                val shape = GradientDrawable()

                shape.shape = GradientDrawable.RECTANGLE

                // GradientDrawable reads these as four (x, y) radius pairs in the order top-left,
                // top-right, bottom-right, bottom-left. So the bubble is rounded 15dp everywhere
                // except a square bottom-right corner.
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
                shape.setColor(Color.parseColor(color))

                val lOut = imageLayout.findViewById<LinearLayout>(R.id.chatMessageView)
                lOut.background = shape
            }
        } else {

            imageLayout = inflater.inflate(
                R.layout.row_chat_file_receive,
                chatElementInterface.parentView as ViewGroup,
                false
            )

            // These three drawables are tinted below when a colour exists, then set on the
            // download button, the file icon and the avatar placeholder.
            val drawableAvatar =
                ContextCompat.getDrawable(context, R.drawable.ic_avatar_circle_filled_color_blue)

            val drawableLoading =
                ContextCompat.getDrawable(context, R.drawable.ic_arrow_circle_down_vector)

            val drawableFIle =
                ContextCompat.getDrawable(context, R.drawable.ic_file_filled)

            llFileSize = imageLayout.findViewById(R.id.llFileSize)
            tvFileSize = imageLayout.findViewById(R.id.tvFileSize)

            tvUserName = imageLayout.findViewById(R.id.tv_user_name)

            textMessageTime = imageLayout.findViewById(R.id.text_message_time_receive)
            messageBody = imageLayout.findViewById(R.id.text_message_body)
            btnFileDownload = imageLayout.findViewById(R.id.iv_file_download_receive)
            btnFileShow = imageLayout.findViewById(R.id.iv_file_show)

            imageView = imageLayout.findViewById<CircleImageView>(R.id.imv_message_avatar)

            pbLoadingDownload = imageLayout.findViewById(R.id.pb_loading_download_receive)
            pbDownloadProgress = imageLayout.findViewById(R.id.pb_circle_progress)

            if (tvUserName != null) {
                tvUserName!!.text = vChatMessages.senderName
            }
            replyContent = imageLayout.findViewById(R.id.tvReplyText)
            replyName = imageLayout.findViewById(R.id.tvReplyName)

            if (color != null) {
                tvUserName!!.setTextColor(Color.parseColor(color))

                drawableAvatar!!.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                drawableLoading!!.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                drawableFIle!!.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
            }

            btnFileDownload.setImageDrawable(drawableLoading)

            btnFileShow.setImageDrawable(drawableFIle)

            if (imageView != null) {
                imageView!!.loadImage(
                    context,
                    vChatMessages.senderPic,
                    drawableAvatar,
                    true
                )
            }

        }

        // A primitive result, such as a bare string or number, means the content is not file
        // metadata, so fileExtraData stays null. Any parse failure is swallowed and leads to the
        // same result.
        try {
            val jsonObj = Gson().fromJson(vChatMessages.content, JsonElement::class.java)

            if (!jsonObj.isJsonPrimitive) {
                fileExtraData = Gson().fromJson(jsonObj, FileExtraData::class.java)
            }
        } catch (e: Exception) {
            // content is not file metadata; the plain content is used as the file name
        }

        // A sender first trusts localPath, the file it uploaded from. Only if that file is gone
        // does it look for a downloaded copy in the DOWNLOAD_DOC public directory. With an empty
        // localPath nothing is changed here, and the buttons keep their inflated visibility.
        if (own) {
            if (!vChatMessages.localPath.isNullOrEmpty()) {
                if (File(vChatMessages.localPath).exists()) {
                    btnFileShow.visibility = View.VISIBLE
                    btnFileDownload.visibility = View.GONE
                    pbLoadingDownload.visibility = View.GONE
                } else {
                    // Both branches build DOWNLOAD_DOC directory + separator + sanitized name. For
                    // example, metadata fileName "x/notes.pdf" looks for ".../notes.pdf"; without
                    // metadata the whole content string is reduced the same way.
                    val f = if (fileExtraData != null) {
                        File(
                            Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                    File.separator + localFileName(fileExtraData!!.fileName)
                        )
                    } else {
                        File(
                            Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                    File.separator + localFileName(vChatMessages.content)
                        )
                    }

                    if (f.exists()) {
                        btnFileShow.visibility = View.VISIBLE
                        btnFileDownload.visibility = View.GONE
                        pbLoadingDownload.visibility = View.GONE
                    } else {
                        btnFileShow.visibility = View.GONE
                        btnFileDownload.visibility = View.VISIBLE
                        pbLoadingDownload.visibility = View.GONE
                    }
                }
            }
        } else if (!own) {
            // A received file can only exist as a downloaded copy, so only the DOWNLOAD_DOC path
            // is checked. If it exists the row offers open; otherwise it offers download.
            val f = if (fileExtraData != null) {
                File(
                    Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                            File.separator + localFileName(fileExtraData!!.fileName)
                )
            } else {
                File(
                    Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                            File.separator + localFileName(vChatMessages.content)
                )
            }

            if (f.exists()) {
                btnFileShow.visibility = View.VISIBLE
                btnFileDownload.visibility = View.GONE
                pbLoadingDownload.visibility = View.GONE
            } else {
                btnFileShow.visibility = View.GONE
                btnFileDownload.visibility = View.VISIBLE
                pbLoadingDownload.visibility = View.GONE
            }
        }

        // Shows the metadata file name when parsing succeeded. Otherwise it shows the raw content,
        // the same string the lookups above use as the file name.
        messageBody.text = if (fileExtraData != null) {
            fileExtraData!!.fileName
        } else {
            vChatMessages.content
        }

        // A missing metadata object or a size of 0 hides the size row. Any other size is formatted
        // by getSizeOfFile.
        if (fileExtraData == null || fileExtraData!!.size == 0) {
            llFileSize.visibility = View.GONE
        } else {
            llFileSize.visibility = View.VISIBLE
            tvFileSize.text = getSizeOfFile(fileExtraData!!.size)
        }

        when {
            // Runs after the presence checks above, so send status overrides them. "pending" and
            // "uploading" show the send spinner, which exists only on sent rows.
            vChatMessages.sendStatus == "pending" || vChatMessages.sendStatus == "uploading" -> {
                pbLoadingDownload.visibility = View.GONE
                imvSendingFailed?.visibility = View.GONE
                btnReUpload?.visibility = View.GONE
                pbPendingSend?.visibility = View.VISIBLE
            }

            // A failed send hides both open and download, so the only action left is the re-upload
            // button.
            vChatMessages.sendStatus == "failed" -> {
                pbLoadingDownload.visibility = View.GONE
                pbPendingSend?.visibility = View.GONE
                imvSendingFailed?.visibility = View.VISIBLE
                btnFileShow.visibility = View.GONE
                btnFileDownload.visibility = View.GONE
                btnReUpload?.visibility = View.VISIBLE
            }
            else -> {
                pbLoadingDownload.visibility = View.GONE
                pbPendingSend?.visibility = View.GONE
                imvSendingFailed?.visibility = View.GONE
                btnReUpload?.visibility = View.GONE

                if (!vChatMessages.localPath.isNullOrEmpty()) {
                    if (File(vChatMessages.localPath).exists()) {
                        btnFileShow.visibility = View.VISIBLE
                        btnFileDownload.visibility = View.GONE
                        pbLoadingDownload.visibility = View.GONE
                    } else {

                        val f = if (fileExtraData != null) {
                            File(
                                Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                        File.separator + localFileName(fileExtraData!!.fileName)
                            )
                        } else {
                            File(
                                Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                        File.separator + localFileName(vChatMessages.content)
                            )
                        }

                        if (f.exists()) {
                            btnFileShow.visibility = View.VISIBLE
                            btnFileDownload.visibility = View.GONE
                            pbLoadingDownload.visibility = View.GONE
                        } else {
                            btnFileShow.visibility = View.GONE
                            btnFileDownload.visibility = View.VISIBLE
                            pbLoadingDownload.visibility = View.GONE
                        }
                    }
                }
            }
        }

        // Only sent rows get the long-press menu, and four overlapping views are hooked so a long
        // press anywhere on the bubble reaches it. Returning true consumes the press, so no click
        // fires after it.
        if (own) {
            val lOut = imageLayout.findViewById<LinearLayout>(R.id.fileContainer)
            lOut.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    onMoreActionDialogShow(
                        imageLayout.findViewById<LinearLayout>(R.id.fileContainer),
                        vChatMessages,
                        color,
                        imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                    )

                    return true
                }
            })

            messageBody.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    onMoreActionDialogShow(
                        messageBody,
                        vChatMessages,
                        color,
                        imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                    )

                    return true
                }
            })

            val lOut1 = imageLayout.findViewById<LinearLayout>(R.id.chatMessageView)
            lOut1.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    onMoreActionDialogShow(
                        messageBody,
                        vChatMessages,
                        color,
                        imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                    )

                    return true
                }
            })

            val lOut2 = imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
            lOut2.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    onMoreActionDialogShow(
                        messageBody,
                        vChatMessages,
                        color,
                        imageLayout.findViewById<RelativeLayout>(R.id.message_layout)
                    )

                    return true
                }
            })

        }

        // Resolves the file at click time rather than at bind time, so a download that finished
        // after binding is found.
        btnFileShow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sent rows try localPath first and fall back to the download folder copy.
                // Received rows only use the download folder, named the same way as in the
                // presence checks.
                val file = if (own) {
                    var fileLocal = File(vChatMessages.localPath)

                    if (!fileLocal.exists()) {
                        if (fileExtraData != null) {
                            fileLocal = File(
                                Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                        File.separator + localFileName(fileExtraData!!.fileName)
                            )
                        } else {
                            fileLocal = File(
                                Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                        File.separator + localFileName(vChatMessages.content)
                            )
                        }
                    }

                    fileLocal
                } else {
                    if (fileExtraData != null) {
                        File(
                            Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                    File.separator + localFileName(fileExtraData!!.fileName)
                        )
                    } else {
                        File(
                            Environment.getExternalStoragePublicDirectory(DOWNLOAD_DOC).path +
                                    File.separator + localFileName(vChatMessages.content)
                        )
                    }
                }

                val intent = Intent(Intent.ACTION_VIEW)

                val mUriPnj: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider",
                        file
                    )
                } else {
                    Uri.fromFile(file)
                }

                // Assigning flags replaces any existing ones, and then NEW_TASK is added. The read
                // grant lets the chosen viewer open the content URI, and NEW_TASK lets the
                // activity start from a Context that may not be an Activity.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = mUriPnj

                // Wraps the intent in a chooser with an empty title, so the user picks the viewer
                // app each time.
                val intent4 = Intent.createChooser(intent, "")

                context.startActivity(intent4)
            }
        })

        // Present only on sent rows. It shows the spinner and hides itself at once, and the view
        // model then performs the resend. localKey must be non-null here or the !! throws.
        btnReUpload?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pbLoadingDownload.visibility = View.VISIBLE
                btnReUpload?.visibility = View.GONE

                val sendChatMessage = SendChatMessage()
                sendChatMessage.chatId = vChatMessages.chatId
                lateinit var file: File
                if (fileExtraData != null) {
                    // This overwrites the metadata's fileName with the local file's name before it
                    // is serialised for resend. Later show and download lookups on this element
                    // then use that name through localFileName.
                    fileExtraData!!.fileName = File(vChatMessages.localPath).name
                    // The serialized metadata, which now carries the local file name, becomes the
                    // resent message content.
                    val json = Gson().toJson(fileExtraData)
                    sendChatMessage.content = json
                    file = File(vChatMessages.localPath)
                } else {
                    // Without metadata, the original content string is resent unchanged alongside
                    // the file at localPath.
                    file = File(vChatMessages.localPath)
                    sendChatMessage.content = vChatMessages.content
                }

                sendChatMessage.type = MessageType.FILE.value
                sendChatMessage.localKey = vChatMessages.localKey!!

                viewModel.resendUploadFile(
                    sendChatMessage,
                    file,
                    fileExtraData
                )
            }
        })

        // Requests the download by message id with the sanitized name, the same name that the open
        // and presence lookups build their paths from. Progress comes back through the LiveData
        // observed below, keyed by that same id.
        btnFileDownload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (fileExtraData != null) {
                    viewModel.downloadFile(vChatMessages.id, localFileName(fileExtraData!!.fileName))
                } else {
                    viewModel.downloadFile(vChatMessages.id, localFileName(vChatMessages.content))
                }

            }
        })

        // Reads the instance installed at the top of init, so only this element's observer is
        // attached. The observer is bound to the lifecycle owner and is removed either when that
        // owner is destroyed or when a later element for the same id resets it.
        val isDownloadingLiveData = viewModel.downloadState[vChatMessages.id]


        isDownloadingLiveData?.observe(
            lifeCycleOwner,
            object : Observer<String> {
                override fun onChanged(boolData: String?) {
                    if (boolData != null) {
                        // Maps each download state string to button visibility; unknown strings
                        // and null are ignored. On "onProgress" the indeterminate spinner ends
                        // hidden and the circular progress bar shown. "onError" and "onCancel"
                        // both return the row to offering download.
                        when (boolData) {
                            "onStartOrResume" -> {
                                pbLoadingDownload.visibility = View.VISIBLE
                                btnFileDownload.visibility = View.GONE
                                btnFileShow.visibility = View.GONE
                            }

                            "onProgress" -> {
                                pbLoadingDownload.visibility = View.VISIBLE
                                btnFileDownload.visibility = View.GONE
                                pbDownloadProgress.visibility = View.VISIBLE
                                pbLoadingDownload.visibility = View.GONE
                            }

                            "onDownloadComplete" -> {
                                pbDownloadProgress.visibility = View.GONE
                                pbLoadingDownload.visibility = View.GONE
                                btnFileDownload.visibility = View.GONE
                                btnFileShow.visibility = View.VISIBLE
                            }

                            "onError" -> {
                                pbDownloadProgress.visibility = View.GONE
                                pbLoadingDownload.visibility = View.GONE
                                btnFileDownload.visibility = View.VISIBLE
                                btnFileShow.visibility = View.GONE
                            }

                            "onCancel" -> {
                                pbDownloadProgress.visibility = View.GONE
                                pbLoadingDownload.visibility = View.GONE
                                btnFileDownload.visibility = View.VISIBLE
                                btnFileShow.visibility = View.GONE
                            }
                        }
                    }
                }
            },
        )

        val downloadProgressLiveData = viewModel.downloadProgress[vChatMessages.id]

        // Each non-null value is written straight to the circular bar. If the bar's max is 100, a
        // value of 40 fills 40 percent of it.
        downloadProgressLiveData?.observe(
            lifeCycleOwner,
            object : Observer<Int> {
                override fun onChanged(prog: Int?) {
                    if (prog != null) {
                        val progInt = prog
                        pbLoadingDownload.visibility = View.GONE
                        pbDownloadProgress.progress = progInt
                    }
                }
            }
        )

        // getTimeFormDateTime formats the send timestamp for display.
        textMessageTime.text = getTimeFormDateTime(vChatMessages.sendDate)

        // Only received rows have an avatar, so only they get the profile preview on tap. It is
        // passed the message and the theme colour.
        if (imageView != null) {
            imageView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    profileImagePreview(vChatMessages, color)
                }
            })
        }

        val llReply = imageLayout.findViewById<LinearLayout>(R.id.llReply)

        // A replyId of 0 means the message is not a reply, so the quote block is hidden. Its texts
        // are still assigned in either case.
        llReply.visibility = if (vChatMessages.replyId == 0) View.GONE else View.VISIBLE
        replyContent.text = vChatMessages.replayText
        replyName.text = vChatMessages.replyName

        // The parent is cleared first, so it holds exactly this one row. invalidate and
        // requestLayout make it redraw with the new child.
        chatElementInterface.parentView.removeAllViews()
        chatElementInterface.parentView.addView(imageLayout)
        chatElementInterface.parentView.invalidate()
        chatElementInterface.parentView.requestLayout()
    }
}
