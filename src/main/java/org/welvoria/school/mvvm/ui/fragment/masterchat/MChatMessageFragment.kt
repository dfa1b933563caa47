/*
 * Runs one chat conversation: it finds or creates the chat, shows its stored messages in a
 * RecyclerView, sends text and recorded voice messages, starts a reply when a row is swiped left,
 * and plays a "before video" in a bottom sheet. Loading is a chain of LiveData observers. The base
 * profile sets up the adapter and picks how to find the chat id, createChat either asks the server
 * to create the chat or loads the last stored message, and that message sets the starting point of
 * a server diff whose results are stored and observed back into the adapter. The fields
 * getChatMessage and reply are the shared state. The first carries the current chat id, direction
 * and fromMessageId through every step of the chain; the second holds the message being answered,
 * used by the text, voice and swipe paths alike. EventBus delivery is limited to the span between
 * onStart and onStop.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.Manifest
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getDisplayHeight
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.databinding.FrgMchatMessageBinding
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.model.eventBus.ChatEvent
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.chat.MChatMessage
import org.welvoria.school.mvvm.data.models.db.chat.VChatMessages
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.masterchat.FileExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.PhotoExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.VideoExtraData
import org.welvoria.school.mvvm.data.models.local.masterchat.VoiceExtraData
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatMembersResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.ChatMessagesResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.DeliveryChatMessageResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.GroupChatCreationResponse
import org.welvoria.school.mvvm.data.models.remote.response.chat.PrivateChatCreationData
import org.welvoria.school.mvvm.data.models.requests.chat.ChatCreationData
import org.welvoria.school.mvvm.data.models.requests.chat.GetChatMessage
import org.welvoria.school.mvvm.data.models.requests.chat.Reply
import org.welvoria.school.mvvm.data.models.requests.chat.SendChatMessage
import org.welvoria.school.mvvm.other.enums.CallTypeStatus
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerConfigs
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment
import org.welvoria.school.mvvm.util.FilePicker
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.VoiceRecorder.Voice
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The views are reached both through mBinding and through requireView().findViewById, so every
 * handler assumes the view exists. viewModel and mBinding are set in onViewCreated, but adapter is
 * set only once the base profile arrives. Any code that reads adapter.differ before then throws
 * UninitializedPropertyAccessException.
 */
class MChatMessageFragment : BaseFragment(), BaseFragment.CommonFunctions {
    /**
     * Replaced on every base profile emission by setupRecycler. The send button, the new-message
     * chip, the scroll listener, the swipe callback and the message observer all read
     * adapter.differ.currentList from it.
     */
    lateinit var adapter: MChatMessageAdp
    /**
     * Built in onViewCreated. The voice handlers dereference it with !!, so they depend on that
     * having happened first.
     */
    var voice: Voice? = null
    lateinit var viewModel: MChatMessageViewModel
    lateinit var mBinding: FrgMchatMessageBinding
    lateinit var videoBottomSheet: BottomSheetBehavior<View>
    var imm: InputMethodManager? = null
    /**
     * When non-null, the send box is in one of its reply layouts and the next text or voice
     * message is sent with this messageId as its reply target. It is set by a swipe, and cleared
     * after each send, by the close button and by a back press.
     */
    var reply: Reply? = null
    /**
     * Becomes true once the video sheet has been dragged at least halfway below its collapsed
     * position. onStateChanged reads it to tell a drag-to-close apart from an ordinary collapse.
     */
    private var videoCanClose = false
    private var newMessageCount = 0
    /**
     * The adapter list size at the last update applied while the list was following the bottom. It
     * is the baseline for the unread badge while the user has scrolled up.
     */
    private var oldMessagesCount = 0
    private var micPermission = false
    private var filePickerConfigs = FilePickerConfigs()
    var mediaPlayer: MediaPlayer? = null
    var filePicker = FilePicker.Builder()
    /**
     * True while the list is at its bottom. The scroll listener switches it, and the message
     * observer uses it to choose between auto-scrolling and updating the new-message badge.
     */
    private var allowResetScroll = true
    /**
     * Created with the looper of the thread that builds the fragment. It only schedules
     * voicePreview, and the callbacks are always removed before a new preview starts and when one
     * stops.
     */
    val mHandler = Handler()
    private var beforeVideoFrgTrans: FragmentTransaction? = null
    /**
     * Tag under which the before-video VideoFragment is added to childFragmentManager.
     * destroyVideo finds it again by this tag in order to stop and remove it.
     */
    private var beforeVideoTag = "before_video_frag"
    private var musicPlayerTag = "musicPlayerTag"
    /**
     * Added to the cvSendBoxCnt MotionLayout only when a voice transition is set. It is removed
     * whenever a reply or stable transition takes its place, so it only follows the voice
     * recording transitions.
     */
    val voiceViewListener = VoiceViewTransitionListener(this)
    /**
     * Started once from the media player's prepared callback. It is cancelled through mHandler by
     * stopVoicePreview and again before each new preview.
     */
    private val voicePreview = VoicePreviewRunnable(this)

    /**
     * Each instance holds its own chat in these four fields, so a chat opened from another one
     * leaves the first screen on its own chat. newInstance writes them and passes an empty
     * arguments Bundle. Nothing here can be rebuilt from arguments or saved state.
     */
    var getChatMessage = GetChatMessage()
    var chatCreationData = ChatCreationData()
    var groupChatEventData = GroupChatEventData()
    var tile = TileAdapterModel()

    companion object {
        // The arguments Bundle stays empty because all state goes into fields. A null
        // getChatMessage or tile becomes a default instance. groupChatEventData is taken from
        // chatCreationData's own field, with a default used when that is null.
        fun newInstance(
            chatCreationData: ChatCreationData,
            getChatMessage: GetChatMessage? = null,
            tile: TileAdapterModel? = null,
        ): MChatMessageFragment {
            val args = Bundle()
            val fragment = MChatMessageFragment()
            fragment.chatCreationData = chatCreationData
            fragment.getChatMessage = getChatMessage ?: GetChatMessage()
            fragment.groupChatEventData = chatCreationData.groupChatEventData ?: GroupChatEventData()
            fragment.tile = tile ?: TileAdapterModel()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Releases the preview player and cancels its runnable before the view goes away, because both
     * the prepared callback and stopVoicePreview write to mBinding views.
     */
    override fun onDestroyView() {
        stopVoicePreview()
        super.onDestroyView()
    }

    /**
     * Registration is paired with unregister in onStop. Because the two calls are paired, EventBus
     * never sees a second register for the same instance, which it would reject. Subscriber
     * methods only run while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_NOTHING"))
        EventBus.getDefault().post(PushEvent("HIDE_MAIN_ACTION_BAR"))
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PushEvent("HIDE_MAIN_ACTION_BAR"))
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_PAN"))
        // The main action bar comes back only when the screen one step back is something other
        // than another chat screen. A null name or another MChatMessageFragment keeps the bar
        // hidden.
        val prevFragment: String? = mainViewModel.fragNavController?.findPrevFragmentName(1)
        if (prevFragment!=null && !prevFragment.contains("MChatMessageFragment")) {
            EventBus.getDefault().post(PushEvent("SHOW_MAIN_ACTION_BAR"))
        } else {
            EventBus.getDefault().post(PushEvent("HIDE_MAIN_ACTION_BAR"))
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns true, consuming the back press, only when a pending reply was cancelled. Closing the
     * video sheet does not consume it. For example, with the sheet expanded and a reply pending,
     * both are undone and true is returned; with only the sheet expanded, the sheet collapses and
     * false lets the caller go on. The shared sound player is stopped in every case.
     */
    override fun customOnBackPress(): Boolean {
        MusicPlay.playerInstance().stopSound()
        if (videoBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
            videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
            // Launching on Main and hopping through IO postpones the teardown until after the
            // current call returns. The isAdded and view checks then skip the work if the fragment
            // left in the meantime.
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                }
                if (!isAdded) return@launch
                val currentView = view ?: return@launch
                destroyVideo()
                currentView.findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
            }
        }
        if (reply != null) {
            // Switching cvSendBoxCnt to the stable transition and running it to its end puts the
            // send box back to its plain layout, and the attach button is shown again.
            mBinding.cvSendBoxCnt.setTransition(R.id.stable)
            mBinding.btnAttachComment!!.visibility=View.VISIBLE
            mBinding.cvSendBoxCnt.transitionToEnd()
            reply = null
            return true
        }
        return false
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FrgMchatMessageBinding.inflate(inflater, container, false)
        return mBinding.root
    }


    /**
     * viewModel is built first because every observe call below uses it. The observers are
     * attached before getBaseProfile and the other requests, so the profile response starts the
     * chat loading chain as soon as it lands.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new repository over the app database is built each time the view is created. The !!
        // throws if MApp.database has not been set.
        val repository = MChatMessageRepository(
            MApp.database!!
        )
        // The view model comes straight from the factory's create call on every onViewCreated,
        // with the application context and the repository above.
        viewModel = BaseViewModelFactory(
            MApp.applicationContext() as Application,
            repository
        ).create(MChatMessageViewModel::class.java)
        imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        voice = Voice(requireContext())




        setUpChatActionBar()
        observeLastChatMessage()
        observeCreationChats()
        observeDiffMessage()
        observeChatMembers()
        observeProfile()
        observeChatExistence()
        observeGroupChatId()
        observeMinChatId()
        observeUserChatId()
        observePrivateMemberStatus()
        viewModel.getBaseProfile()
        viewModel.getBaseSettings()
        viewModel.getBaseProfileSettings()
        viewModel.sendPendingMessages()
        observeBaseSetting()
        // The sheet starts with whatever state the layout gives it. runBeforeVideo expands it, and
        // the callbacks below close it.
        videoBottomSheet = BottomSheetBehavior.from(view.findViewById<View>(R.id.bottom_sheet_video))
        videoBottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // BottomSheetBehavior reports -1 when hidden, 0 at the collapsed height and 1 when
                // expanded. So -0.5 means the sheet was dragged halfway below its peek, and -1
                // means fully off screen. For example, a drag to -0.6 only marks the video
                // closable, while reaching -1.0 tears it down right away: portrait orientation,
                // collapsed with peek 0, video fragment removed, sheet view hidden.
                videoCanClose = slideOffset <= -0.5
                if (slideOffset <= -1.0) {
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    videoBottomSheet.peekHeight =0
                    destroyVideo()
                    requireView().findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // when video is collapsed clear its fragment
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && videoCanClose) {
                    // A collapse alone does not close the video; only one reached after the sheet
                    // was dragged at least halfway down does. The teardown steps match those in
                    // onSlide.
                    requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    videoBottomSheet.peekHeight =0
                    destroyVideo()
                    requireView().findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }
        })




        // Hides the keyboard before the permission flow, because the recording view only opens
        // after both the microphone and the storage permission are granted.
        view.findViewById<AppCompatImageView>(R.id.btn_voice_message)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    imm!!.hideSoftInputFromWindow(
                        requireView().findViewById<RelativeLayout>(R.id.mChat_main_contaniner).windowToken,
                        0
                    )
                    checkMicPermission()
                }
            })
        // Removes the voice listener before the stable transition runs, so that listener does not
        // react to the reply view closing.
        view.findViewById<ImageView>(R.id.btnCloseReply).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mBinding.cvSendBoxCnt.setTransition(R.id.stable)
                mBinding.cvSendBoxCnt.removeTransitionListener(voiceViewListener)
                mBinding.cvSendBoxCnt.transitionToEnd()
                mBinding.btnAttachComment!!.visibility=View.VISIBLE
                reply =null

            }
        })
        // Returns the send box to its recording layout for next time, then uploads the last
        // recorded file. The message carries the chat id, the local file path as content, the
        // audio type and the reply id, and voice.sampleRate is passed along with the file.
        view.findViewById<ImageButton>(R.id.btn_send_voice)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt).transitionToStart()
                    requireView().findViewById<LinearLayout>(R.id.ll_voice_preview).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_voice_record_info).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_voice_ok).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.btn_send_voice).visibility =
                        View.GONE
                    val voiceSrc = voice!!.LastMedia()
                    val voiceFile = File(voiceSrc)
                    val sendChatMessage = SendChatMessage()
                    sendChatMessage.chatId=getChatMessage.id
                    sendChatMessage.content =voiceFile.path
                    sendChatMessage.type=MessageType.AUDIO.value
                    // 0 stands for no reply. The Reply object itself is also passed to uploadFile.
                    sendChatMessage.reply=reply?.messageId ?:0
                    viewModel.uploadFile(
                        sendChatMessage,
                        voiceFile,
                        reply,
                        voice!!.sampleRate,
                        MessageType.AUDIO.value
                    )
                    // When a reply was pending, the reply layout is folded back the same way a
                    // back press does it before reply is cleared.
                    if (reply!=null){
                        mBinding.cvSendBoxCnt.setTransition(R.id.stable)
                        mBinding.btnAttachComment!!.visibility=View.VISIBLE
                        mBinding.cvSendBoxCnt.transitionToEnd()
                    }
                    reply=null
                }
            })

        view.findViewById<ImageView>(R.id.btn_voice_preview_play)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    initVoicePreview(voice!!.LastMedia())
                }
            })

        view.findViewById<ImageView>(R.id.btn_voice_preview_pause)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    stopVoicePreview()
                }
            })

        // Cancels the recording. Setting the chronometer base to the current elapsed time resets
        // its display to zero for the next recording. The preview is stopped and the record-info
        // row and OK button return while the send button hides.
        view.findViewById<ImageView>(R.id.iv_close_voice_view)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<Chronometer>(R.id.chronometer).stop();
                    requireView().findViewById<Chronometer>(R.id.chronometer).setBase(
                        SystemClock.elapsedRealtime()
                    )
                    voice!!.stopRecording()
                    stopVoicePreview()
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt).transitionToStart()
                    requireView().findViewById<LinearLayout>(R.id.ll_voice_preview).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_voice_record_info).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_voice_ok).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.btn_send_voice).visibility =
                        View.GONE
                }
            })

        // Ends the recording and switches to the preview row with the send button. The seek bar is
        // filled from voice.sampleRate converted to an int array.
        view.findViewById<ImageView>(R.id.iv_voice_ok)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<Chronometer>(R.id.chronometer).stop();
                    requireView().findViewById<Chronometer>(R.id.chronometer).setBase(
                        SystemClock.elapsedRealtime()
                    )
                    voice!!.stopRecording()
                    val chronoMeterCount = voice!!.duration.toLong() / 1000L

                    requireView().findViewById<LinearLayout>(R.id.ll_voice_preview).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_voice_record_info).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_voice_ok).visibility = View.GONE
                    requireView().findViewById<ImageButton>(R.id.btn_send_voice).visibility =
                        View.VISIBLE
                    mBinding.voicePreviewSeekBar!!.setSample(voice!!.sampleRate.toIntArray())

                }
            })
        mBinding!!.etChatMessage!!.addTextChangedListener(SendBoxTextWatcher(mBinding, this))

        mBinding.btnSendMessage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Whitespace-only input sends nothing. For example, "   " is blank, so the click
                // neither sends nor scrolls.
                if (!mBinding.etChatMessage.text.isNullOrEmpty() && !mBinding.etChatMessage.text.isNullOrBlank()) {

                    // only plain text messages are sent from here
                    if (viewModel.messageType == 0) {
                        val sendChatMessage = SendChatMessage()
                        sendChatMessage.chatId=getChatMessage.id
                        sendChatMessage.content =mBinding.etChatMessage.text.toString()
                        sendChatMessage.type=viewModel.messageType
                        sendChatMessage.reply=reply?.messageId ?:0
                        viewModel.sendTextMessage(sendChatMessage,reply)
                        mBinding.etChatMessage.setText("")
                        if (reply!=null){
                            mBinding.cvSendBoxCnt.setTransition(R.id.stable)
                            mBinding.btnAttachComment!!.visibility=View.VISIBLE
                            mBinding.cvSendBoxCnt.transitionToEnd()
                        }
                        reply =null
                    }
                    // Targets the size of the list shown now. The message just sent reaches the
                    // list later through the messages observer, which scrolls again if the list is
                    // following the bottom.
                    mBinding!!.rcChatMessageList!!.smoothScrollToPosition(
                        adapter.differ.currentList!!.size
                    )
                }

            }
        })
        mBinding.llChatMembers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val chatMembersDialog = ChatMembersDialog.newInstance(getChatMessage.id)
                chatMembersDialog.show(childFragmentManager, "ChatMembersDialog")
            }
        })
        // Scrolls to the end. Once the list can no longer scroll down, the scroll listener clears
        // the badge and resumes following.
        mBinding.flNewMessageCont.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mBinding!!.rcChatMessageList!!.smoothScrollToPosition(
                    adapter.differ.currentList!!.size
                )
            }
        })
        requireView().findViewById<ImageButton>(R.id.btn_attach_comment).setOnClickListener(MChatAttachClickListener(this))
        recyclerScrollListen()
        initSwipeActions()
        // Applies the binding variables set so far at once instead of waiting for the next frame.
        mBinding.executePendingBindings()
    }

    private fun observePrivateMemberStatus() {
        viewModel.privateChatMemberStatus.observe(viewLifecycleOwner,PrivateMemberStatusObserver(this))
    }

    /**
     * Picks the action bar icons from the chat type. PRIVATE and PRIVATE_MOBILE get the call icons
     * and GROUP gets the group info icon; any other type leaves the layout's defaults. The bar
     * color is applied only when one is stored, and Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private fun setUpChatActionBar() {
        when (chatCreationData.chatType.value) {
            ForumType.PRIVATE.value -> showCallConnections()
            ForumType.PRIVATE_MOBILE.value -> showCallConnections()
            ForumType.GROUP.value -> showGroupInfoIcon()
        }

        val avatarDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_avatar_fiiled_white)
        requireView().findViewById<CircleImageView>(R.id.ivMemberPic).loadImage(
            requireContext(),
            chatCreationData.pic,
            avatarDrawable,
            true
        )
        requireView().findViewById<CircleImageView>(R.id.ivMemberPic).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                chatProfileImagePreview()
            }
        })
        val barColor: String? = mainViewModel.getBaseBarColor()
        if (barColor != null)
            requireView().findViewById<RelativeLayout>(R.id.chatActionBarCnt).setBackgroundColor(
                Color.parseColor(barColor)
            )
        requireView().findViewById<TextView>(R.id.tvMemberName).text = chatCreationData.lastName
        requireView().findViewById<AppCompatImageView>(R.id.ivMainDrawer).setOnClickListener(
            OpenDrawerClickListener
        )
    }

    private fun showGroupInfoIcon() {
        requireView().findViewById<AppCompatImageView>(R.id.ivCall).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.ivVideoCall).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.icGroupInfo).visibility = View.VISIBLE

        requireView().findViewById<AppCompatImageView>(R.id.icGroupInfo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val chatMembersDialog =
                        ChatMembersDialog.newInstance(getChatMessage.id)
                    chatMembersDialog.show(childFragmentManager, "ChatMembersDialog")
                }
            })
    }

    /**
     * The video call icon is visible by default. When profile settings are loaded it stays visible
     * only if showVideoCallIcon is exactly true, so false or null hide it. Without loaded settings
     * it stays visible.
     */
    private fun showCallConnections() {
        requireView().findViewById<AppCompatImageView>(R.id.ivVideoCall).visibility = View.VISIBLE
        mainViewModel.baseProfileSettings.value?.let {
            requireView().findViewById<AppCompatImageView>(R.id.ivVideoCall).visibility =
                if (it.showVideoCallIcon == true) View.VISIBLE else View.GONE
        }
        requireView().findViewById<AppCompatImageView>(R.id.icGroupInfo).visibility = View.GONE
    }

    private fun observeChatExistence() {
        viewModel.chatId.observe(
            viewLifecycleOwner, ChatExistenceObserver(this)
        )
    }

    /**
     * A non-null id replaces the current chat id with direction 1, the same direction every other
     * path sets, and then goes through createChat.
     */
    private fun observeMinChatId() {
        viewModel.minChatId.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(chatId: Int?) {
                chatId?.let {
                    getChatMessage.id = it
                    getChatMessage.direction = 1
                    createChat(getChatMessage)
                }
            }
        })
    }

    /**
     * Runs on each settings emission. The color comes from the view model and tints the two online
     * blocks and the online-members button; when no color is stored, nothing changes.
     */
    private fun observeBaseSetting() {
        viewModel.baseSettings.observe(viewLifecycleOwner, object : Observer<Settings?> {
            override fun onChanged(settings: Settings?) {
                settings?.apply {
                    viewModel.getBaseBarColor()?.let {
                        requireView().findViewById<View>(R.id.view_online_block_first)
                            .setBackgroundColor(Color.parseColor(it))
                        requireView().findViewById<View>(R.id.view_online_block_sec)
                            .setBackgroundColor(Color.parseColor(it))
                        requireView().findViewById<ImageButton>(R.id.btn_show_online_members)
                            .setColorFilter(Color.parseColor(it))
                    }
                }

            }
        })

    }

    /**
     * Only scroll state changes are acted on. When the list cannot scroll further down, it follows
     * new messages again and the badge is cleared and hidden. Otherwise, if the last visible row
     * is before the last item, following stops and the badge container shows. For example, with 30
     * messages and row 25 last visible, 25 < 29, so later messages only raise the count.
     */
    private fun recyclerScrollListen() {

        mBinding.rcChatMessageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if(!recyclerView.canScrollVertically(1)){
                    allowResetScroll = true
                    mBinding.newMessageCount=""
                    mBinding.showNewMessageCnt=false
                }else{
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    if (layoutManager.findLastVisibleItemPosition() < adapter.differ.currentList!!.size -1) {
                        allowResetScroll = false
                        mBinding.showNewMessageCnt=true
                    }
                }

            }
        })
    }

    private fun initSwipeActions() {
        // Declared before the callback is built so that onSwiped can detach and reattach this same
        // helper.
        var itemTouchHelper: ItemTouchHelper? = null
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                return false
            }

            // A left swipe starts a reply to the swiped message. A Reply is built from its sender,
            // a short text and its id, the matching send box transition is chosen and run, and the
            // row is redrawn in place.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val chatEntity: VChatMessages =
                    adapter.differ.currentList!![viewHolder.bindingAdapterPosition]
                reply = Reply()
                // An empty or blank send box uses the transitionReplyView transition, while a box
                // with text uses replyWithTextFull. In every branch the voice listener is removed
                // first, so it does not react to a reply transition.
                if (mBinding.etChatMessage.text.isNullOrEmpty()) {
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                        .removeTransitionListener(voiceViewListener)
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                        .setTransition(R.id.transitionReplyView)
                } else {
                    if (mBinding.etChatMessage.text.isNullOrBlank()) {
                        requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                            .removeTransitionListener(voiceViewListener)
                        requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                            .setTransition(R.id.transitionReplyView)
                    } else {
                        requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                            .removeTransitionListener(voiceViewListener)
                        requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                            .setTransition(R.id.replyWithTextFull)
                    }
                }
                mBinding.tvReplyName.text = chatEntity.senderName
                reply?.name = chatEntity.senderName
                when (chatEntity.messageType) {
                    MessageType.AUDIO.value -> {
                        mBinding.ivLastMessageType.visibility = View.VISIBLE
                        mBinding.ivLastMessageType.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_audio, requireContext().getTheme()
                            )
                        )
                        // Media content is either a JSON object carrying a fileName or a plain
                        // JSON primitive. An object shows its fileName; a primitive shows the raw
                        // content. The VIDEO, FILE and PHOTO branches below follow the same rule
                        // with their own extra-data class and icon.
                        val jsonElement = Gson().fromJson(chatEntity.content, JsonElement::class.java)
                        if (!jsonElement.isJsonPrimitive) {
                            val voiceExtraData =
                                Gson().fromJson(jsonElement, VoiceExtraData::class.java)
                            mBinding.tvReplyText.text = voiceExtraData.fileName
                            reply?.content = voiceExtraData.fileName
                        } else {
                            mBinding.tvReplyText.text = chatEntity.content
                            reply?.content = chatEntity.content

                        }
                    }
                    MessageType.VIDEO.value -> {
                        mBinding.ivLastMessageType.visibility = View.VISIBLE
                        mBinding.ivLastMessageType.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_movie_filled, requireContext().getTheme()
                            )
                        )
                        val jsonElement = Gson().fromJson(chatEntity.content, JsonElement::class.java)
                        if (!jsonElement.isJsonPrimitive) {
                            val videoExtraData =
                                Gson().fromJson(jsonElement, VideoExtraData::class.java)
                            mBinding.tvReplyText.text = videoExtraData.fileName
                            reply?.content = videoExtraData.fileName
                        } else {
                            mBinding.tvReplyText.text = chatEntity.content
                            reply?.content = chatEntity.content
                        }
                    }
                    MessageType.FILE.value -> {
                        mBinding.ivLastMessageType.visibility = View.VISIBLE
                        mBinding.ivLastMessageType.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_file_filled, requireContext().getTheme()
                            )
                        )
                        val jsonElement = Gson().fromJson(chatEntity.content, JsonElement::class.java)
                        if (!jsonElement.isJsonPrimitive) {
                            val fileExtraData =
                                Gson().fromJson(jsonElement, FileExtraData::class.java)
                            mBinding.tvReplyText.text = fileExtraData.fileName
                            reply?.content = fileExtraData.fileName
                        } else {
                            mBinding.tvReplyText.text = chatEntity.content
                            reply?.content = chatEntity.content
                        }
                    }
                    MessageType.PHOTO.value -> {
                        mBinding.ivLastMessageType.visibility = View.VISIBLE
                        mBinding.ivLastMessageType.setImageDrawable(
                            getResources().getDrawable(
                                R.drawable.ic_photo_filled, requireContext().getTheme()
                            )
                        )
                        val jsonElement = Gson().fromJson(chatEntity.content, JsonElement::class.java)
                        if (!jsonElement.isJsonPrimitive) {
                            val photoExtraData =
                                Gson().fromJson(jsonElement, PhotoExtraData::class.java)
                            mBinding.tvReplyText.text = photoExtraData.fileName
                            reply?.content = photoExtraData.fileName
                        } else {
                            mBinding.tvReplyText.text = chatEntity.content
                            reply?.content = chatEntity.content
                        }
                    }
                    MessageType.CallHistory.value -> {
                        mBinding.ivLastMessageType.visibility = View.VISIBLE
                        // The content holds a call status number, and toInt throws
                        // NumberFormatException when it is not numeric. A value matching none of
                        // the three statuses leaves the reply text view as it was and the reply
                        // content unset.
                        when (chatEntity.content.toInt()) {
                            CallTypeStatus.MissedCall.value -> {
                                mBinding.tvReplyText.text =
                                    requireContext().getString(R.string.missed_call)
                                reply?.content = requireContext().getString(R.string.missed_call)
                                mBinding.ivLastMessageType.setImageDrawable(
                                    getResources().getDrawable(
                                        R.drawable.ic_call_missed, requireContext().getTheme()
                                    )
                                )
                            }
                            CallTypeStatus.IncomingCall.value -> {
                                mBinding.tvReplyText.text =
                                    requireContext().getString(R.string.incoming_call)
                                reply?.content = requireContext().getString(R.string.incoming_call)
                                mBinding.ivLastMessageType.setImageDrawable(
                                    getResources().getDrawable(
                                        R.drawable.ic_arrow_bottom_left, requireContext().getTheme()
                                    )
                                )
                            }
                            CallTypeStatus.OutGoingCall.value -> {
                                mBinding.tvReplyText.text =
                                    requireContext().getString(R.string.out_going_call)
                                reply?.content = requireContext().getString(R.string.out_going_call)
                                mBinding.ivLastMessageType.setImageDrawable(
                                    getResources().getDrawable(
                                        R.drawable.ic_arrow_top_right, requireContext().getTheme()
                                    )
                                )
                            }
                        }
                    }
                    else -> {
                        // Text and any other type hide the type icon and show the raw content.
                        mBinding.ivLastMessageType.visibility = View.GONE
                        mBinding.tvReplyText.text = chatEntity.content
                        reply?.content = chatEntity.content
                    }
                }

                reply?.messageId = chatEntity.id
                mBinding.cvSendBoxCnt.transitionToEnd()
                // Redrawing the row brings it back after the swipe animation. Detaching and
                // reattaching the helper resets its swipe state so the same row can be swiped
                // again.
                adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
                itemTouchHelper?.attachToRecyclerView(null)
                itemTouchHelper?.attachToRecyclerView(mBinding!!.rcChatMessageList)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean,
            ) {
                super.onChildDraw(
                    c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
                )
            }
        })
        itemTouchHelper.attachToRecyclerView(mBinding!!.rcChatMessageList)
    }



    /**
     * Cancels any running preview updates and releases the previous player before building a new
     * one for the given path. Preparation is asynchronous; when it completes, the play button
     * swaps for pause, playback starts and voicePreview runs once. setDataSource throws when the
     * path cannot be opened.
     */
    private fun initVoicePreview(url: String) {
        mHandler.removeCallbacks(voicePreview)
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setDataSource(url)
        mediaPlayer!!.prepareAsync()
        mediaPlayer!!.setOnPreparedListener(object :
            MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                mBinding.btnVoicePreviewPlay!!.visibility = View.GONE
                mBinding.btnVoicePreviewPause!!.visibility = View.VISIBLE
                mp!!.start()
                voicePreview.run()
            }
        })
    }

    /**
     * Called from the pause button, from cancelling a recording and from onDestroyView. It
     * releases the player and drops the reference, cancels the scheduled preview updates, resets
     * the seek bar to 0 and shows the play button again.
     */
    fun stopVoicePreview() {
        if (mediaPlayer != null) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
        mHandler.removeCallbacks(voicePreview)
        mBinding.voicePreviewSeekBar?.progress = 0F
        mediaPlayer?.seekTo(0)
        mediaPlayer?.stop()
        mBinding.btnVoicePreviewPause!!.visibility = View.GONE
        mBinding.btnVoicePreviewPlay!!.visibility = View.VISIBLE
    }


    /**
     * Without microphone permission, an explanation dialog is shown first and RECORD_AUDIO is
     * requested from its button. A grant leads to checkStorageForMic, and a denial only shows
     * Dexter's dialog.
     */
    private fun checkMicPermission() {
        val dialog =
            DialogOnDeniedPermissionListener.Builder.withContext(context)
                .withTitle(getString(R.string.title_record_voice))
                .withMessage(getString(R.string.msg_record_voice))
                .withButtonText(getString(R.string.yes))
                .withIcon(R.drawable.permission_ic_micro_phone)
                .build()
        // The composite sends each result both to Dexter's denied dialog and to the listener
        // below, so a denial shows the dialog while a grant moves on to the storage check.
        val permissionListener = CompositePermissionListener(dialog, object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                micPermission = true
                checkStorageForMic()

            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
            }

            override fun onPermissionRationaleShouldBeShown(
                request: PermissionRequest?,
                token: PermissionToken?,
            ) {
                // The request continues at once without an extra rationale of its own, because the
                // explanation dialog was already shown before Dexter was called.
                token!!.continuePermissionRequest()

            }
        })
        // The explanation dialog is shown only when RECORD_AUDIO is not yet granted. With the
        // permission already held, Dexter is called directly and reports a grant straight to
        // checkStorageForMic.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionMessage(
                requireContext(),
                getString(R.string.title_record_voice),
                getString(R.string.msg_record_voice),
                getString(R.string.select_Record_msg),
                listOf(R.drawable.permission_ic_micro_phone),
                getString(R.string.allow_permission),
                {
                    Dexter.withContext(context)
                        .withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(permissionListener)
                        .check()
                }
            )
        } else {
            Dexter.withContext(context)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(permissionListener)
                .check()
        }

    }

    /**
     * Second step of starting a voice recording, built like checkMicPermission but for
     * WRITE_EXTERNAL_STORAGE. A grant opens the recording view by choosing voice_view, or
     * voiceViewWithReply when a reply is pending, attaching voiceViewListener and running the
     * transition to its end. A denial only shows Dexter's dialog.
     */
    private fun checkStorageForMic() {
        val dialog =
            DialogOnDeniedPermissionListener.Builder.withContext(context)
                .withTitle(getString(R.string.title_external_storage))
                .withMessage(getString(R.string.select_file_permission_msg))
                .withButtonText(getString(R.string.yes))
                .withIcon(R.drawable.permission_ic_storage)
                .build()
        val permissionListener = CompositePermissionListener(dialog, object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                if (reply==null) {
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                        .setTransition(R.id.voice_view)
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                        .addTransitionListener(voiceViewListener)
                }else{
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                        .setTransition(R.id.voiceViewWithReply)
                    requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt)
                        .addTransitionListener(voiceViewListener)
                }
                requireView().findViewById<MotionLayout>(R.id.cvSendBoxCnt).transitionToEnd()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
            }

            override fun onPermissionRationaleShouldBeShown(
                request: PermissionRequest?,
                token: PermissionToken?,
            ) {
                token!!.continuePermissionRequest()

            }

        })
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionMessage(
                requireContext(),
                getString(R.string.title_external_storage),
                getString(R.string.select_file_permission_msg),
                getString(R.string.select_file_msg),
                listOf(R.drawable.permission_ic_storage),
                getString(R.string.allow_permission),
                {
                    Dexter.withContext(context)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(permissionListener)
                        .check()
                }
            )
        } else {
            Dexter.withContext(context)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(permissionListener)
                .check()
        }
    }

    /**
     * An id of zero or less means the chat does not exist on the server yet, so it is created from
     * the chat type. PRIVATE passes userId and throws when it is null, while PRIVATE_MOBILE turns
     * a null userId into the text "null". GROUP sends groupChatEventData as JSON along with its
     * groupChatId. For example, id 0, PRIVATE and userId 42 call createPrivateChat with "42". A
     * positive id loads the last stored message instead, and its observer starts the diff fetch.
     */
    internal fun createChat(mChatMessage: GetChatMessage) {
        if (mChatMessage.id <= 0) {
            when (chatCreationData.chatType.value) {
                ForumType.PRIVATE.value -> {
                    viewModel.createPrivateChat(
                        tile.eventData,
                        tile,
                        chatCreationData.userId!!.toString()
                    )
                }
                ForumType.PRIVATE_MOBILE.value -> {
                    viewModel.createPrivateChat(
                        tile.eventData,
                        tile,
                        chatCreationData.userId.toString()
                    )

                }
                ForumType.GROUP.value -> {
                    val gText = Gson().toJson(groupChatEventData)
                    viewModel.createMGroupChat(
                        gText,
                        groupChatEventData.groupChatId,
                        tile
                    )
                }
            }
        } else {
            viewModel.getLastMessageByChatId(
                mChatMessage.id
            )
        }

    }

    /**
     * Starts observing the stored messages and the member count for this chat id, and asks the
     * view model for the messages that differ from what is stored, using the id, direction and
     * fromMessageId in mChatMessage.
     */
    private fun getDiffMessages(mChatMessage: GetChatMessage) {
        observeChatMessages(mChatMessage.id)
        viewModel.getDiffChatMessages(mChatMessage)
        observeMembersCount(mChatMessage.id)

    }

    /**
     * The newest stored message, when there is one, becomes fromMessageId for the diff request.
     * When there is none, the earlier value stays, which is 0 right after a chat is created. The
     * diff fetch starts in both cases.
     */
    private fun observeLastChatMessage() {
        viewModel.lastChatMessage.observe(
            viewLifecycleOwner,
            object : Observer<MChatMessage?> {
                override fun onChanged(mChatMessage: MChatMessage?) {
                    mChatMessage?.let {
                        getChatMessage.fromMessageId = it.id
                    }
                    getDiffMessages(getChatMessage)
                }
            })

    }

    /**
     * The adapter needs the profile's appUserId, so the recycler is only set up here. The chat id
     * decides the next step. null starts an existence lookup, a negative id asks for the member
     * behind it, and zero or above goes to createChat. For example, -3 calls getChatUserId(-3), 15
     * loads chat 15, and 0 creates the chat on the server.
     */
    private fun observeProfile() {
        viewModel.baseProfile.observe(
            viewLifecycleOwner,
            object : Observer<Profile?> {
                override fun onChanged(profile: Profile?) {
                    profile?.let {
                        setupRecycler()
                        if (chatCreationData.chatId == null) {
                            //check if chat existed
                            checkChatExistence()
                        } else {
                            val chatId = chatCreationData.chatId!!
                            if (chatId < 0) {
                                viewModel.getChatUserId(chatId)
                            } else {
                                getChatMessage.id = chatId
                                getChatMessage.direction = 1
                                createChat(getChatMessage)
                            }

                        }
                    }
                }
            })
    }

    /**
     * Looks the chat up by the key that fits its type: user id for PRIVATE, mobile for
     * PRIVATE_MOBILE and group chat id for GROUP. The !! calls throw when that key is null. Other
     * types start no lookup, and the results come back through the chatId and groupChatId
     * observers.
     */
    private fun checkChatExistence() {
        when (chatCreationData.chatType.value) {

            ForumType.PRIVATE.value -> {
                viewModel.getChatId(chatCreationData.userId!!.toString())
            }
            ForumType.PRIVATE_MOBILE.value -> {
                viewModel.getExistenceMemberByMobile(chatCreationData.mobile)
            }
            ForumType.GROUP.value -> {
                viewModel.getGroupChatIdChatEntry(chatCreationData.groupChatId!!)
            }
        }
    }

    private fun observeGroupChatId() {
        viewModel.groupChatId.observe(viewLifecycleOwner, GroupChatIdObserver(this)
        )
    }

    /**
     * The member found becomes the chat's user id, and its mChatId the current chat id. createChat
     * then loads that chat, or creates it when mChatId is zero or less.
     */
    private fun observeUserChatId() {
        viewModel.userChatId.observe(viewLifecycleOwner, object : Observer<MChatMember?> {
            override fun onChanged(mChatMember: MChatMember?) {
                mChatMember?.let {
                    chatCreationData.userId = it.id
                    getChatMessage.id = it.mChatId
                    getChatMessage.direction = 1
                    createChat(getChatMessage)
                }
            }
        })
    }

    /**
     * On success the server's key, parsed with toInt, becomes the chat id. Pending messages and
     * the chat entry row stored under the user id are moved to that id and the pending members for
     * the user id are deleted, then input is enabled again. getChatMessage restarts from message 0
     * and the last message lookup resumes the usual loading chain. On error the diff fetch runs
     * with the current getChatMessage and input is enabled again.
     */
    private fun observeCreationChats() {
        viewModel.createPrivateChat.observe(
            viewLifecycleOwner,
            object : Observer<Resource<PrivateChatCreationData>> {
                override fun onChanged(privateChatCreationData: Resource<PrivateChatCreationData>?) {
                    when (privateChatCreationData) {
                        is Resource.Loading -> {
                            mBinding.setLoading(true)
                        }
                        is Resource.Success -> {
                            EventBus.getDefault()
                                .post(ActionEvent("NewChatCreated.", ""))
                            viewModel.updatePendingChatMessages(
                                chatCreationData.userId!!,
                                privateChatCreationData.data!!.keyValue.key.toInt()
                            )
                            viewModel.updateChatEntryRow(
                                chatCreationData.userId!!,
                                privateChatCreationData.data!!.keyValue.key.toInt()
                            )
                            viewModel.deletePendingChatMembers(chatCreationData.userId!!)
                            mBinding.setLoading(false)
                            mBinding.etChatMessage.isEnabled = true
                            mBinding.etChatMessage.isClickable = true
                            getChatMessage.direction = 1
                            getChatMessage.fromMessageId = 0
                            getChatMessage.id = privateChatCreationData.data!!.keyValue.key.toInt()
                            viewModel.getLastMessageByChatId(getChatMessage.id)
                        }
                        is Resource.Error -> {
                            getDiffMessages(getChatMessage)
                            mBinding.etChatMessage.isEnabled = true
                            mBinding.etChatMessage.isClickable = true
                            mBinding.setLoading(false)
                        }
                        else -> {}
                    }

                }
            })
        // Same flow for a group chat. Pending rows are keyed by groupChatId, the new id is taken
        // directly from chatId in the response, and the input enabled state is not touched.
        viewModel.createGroupChat.observe(
            viewLifecycleOwner,
            object : Observer<Resource<GroupChatCreationResponse>> {
                override fun onChanged(groupChatCreationResponse: Resource<GroupChatCreationResponse>?) {
                    when (groupChatCreationResponse) {
                        is Resource.Loading -> {
                            mBinding.setLoading(true)
                        }
                        is Resource.Success -> {

                            viewModel.updatePendingChatMessagesGroupChat(
                                groupChatEventData.groupChatId, groupChatCreationResponse.data!!.chatId
                            )

                            viewModel.updateGroupChatEntryRow(
                                groupChatEventData.groupChatId,
                                groupChatCreationResponse.data!!.chatId
                            )
                            mBinding.setLoading(false)
                            getChatMessage.direction = 1
                            getChatMessage.fromMessageId = 0
                            getChatMessage.id = groupChatCreationResponse.data!!.chatId
                            viewModel.getLastMessageByChatId(getChatMessage.id)
                        }
                        is Resource.Error -> {
                            getDiffMessages(getChatMessage)
                            mBinding.setLoading(false)
                        }
                        else -> {}
                    }

                }
            })

    }

    /**
     * Each emission replaces the adapter list. Clearing itemAnimator drops change animations for
     * every update, and the !! throws if a null list is emitted.
     */
    private fun observeChatMessages(ChatId: Int) {
        viewModel.getChatMessages(ChatId).observe(viewLifecycleOwner, object :
            Observer<List<VChatMessages>?> {
            override fun onChanged(mChatMessage: List<VChatMessages>?) {
                val chatMessages = mutableListOf<VChatMessages>()
                chatMessages.addAll(mChatMessage!!)
                mBinding.rcChatMessageList!!.itemAnimator = null


                // DELETE rows are dropped, so the sizes compared in the callback below count only
                // the messages that are shown.
                val chatMessageValidation = mutableListOf<VChatMessages>()
                chatMessages.forEachIndexed { index, messages ->
                    if (messages.messageType != MessageType.DELETE.value) {
                        chatMessageValidation.add(messages)
                    }
                }
                // Run once the differ has applied the list (it diffs off the main thread): at the
                // bottom, the list follows new messages and oldMessagesCount records the
                // count seen. When the user has scrolled up, the badge shows how many arrived
                // since then. For example, 20 seen and 23 now shows "3".
                adapter.differ.submitList(chatMessageValidation) {
                    if (allowResetScroll) {
                        oldMessagesCount = adapter.differ.currentList!!.size
                        mBinding.rcChatMessageList!!.smoothScrollToPosition(
                            chatMessageValidation.size
                        )
                    } else {
                        if(oldMessagesCount<chatMessageValidation.size){
                            mBinding.newMessageCount=(chatMessageValidation.size-oldMessagesCount).toString()
                        }
                    }
                }

            }
        })
    }

    /**
     * On success, the returned messages, when present, are stored tagged with the current user's
     * appUserId. The member list is then requested even when no messages came back. The profile
     * value is read with !!, which holds here because this chain only starts after the profile
     * observer fired.
     */
    private fun observeDiffMessage() {
        viewModel.chatMessagesResponse.observe(
            viewLifecycleOwner,
            object : Observer<Resource<ChatMessagesResponse>> {
                override fun onChanged(chatMessage: Resource<ChatMessagesResponse>?) {

                    when (chatMessage) {
                        is Resource.Loading -> {
                            mBinding.setLoading(true)
                        }
                        is Resource.Success -> {
                            mBinding.setLoading(false)
                            chatMessage.data!!.mChatMessages?.let { mChatMessage ->
                                viewModel.insertDiffChatMessages(
                                    mChatMessage, viewModel.baseProfile.value!!.appUserId!!
                                )
                            }
                            viewModel.getChatMembers(getChatMessage.id)
                        }
                        is Resource.Error -> {
                            mBinding.setLoading(false)
                        }
                        else -> {}
                    }

                }
            })

    }

    /**
     * Loading and errors are ignored. Returned members are stored with the chat id, the chat type
     * and the mobile number, and are also passed to addToMembers for the same chat.
     */
    private fun observeChatMembers() {
        viewModel.chatMembersResponse.observe(
            viewLifecycleOwner,
            object : Observer<Resource<ChatMembersResponse>> {
                override fun onChanged(chatMember: Resource<ChatMembersResponse>?) {
                    when (chatMember) {
                        is Resource.Loading -> {}
                        is Resource.Success -> {
                            chatMember.data!!.mChatMembers?.let { mChatMember ->
                                viewModel.insertChatMembers(
                                    mChatMember,
                                    getChatMessage.id,
                                    chatCreationData.chatType.value,
                                    chatCreationData.mobile
                                )
                                viewModel.addToMembers(mChatMember, getChatMessage.id)
                            }

                        }
                        is Resource.Error -> {}
                        else -> {}
                    }
                }
            })
    }

    /**
     * A new count observer is attached for each chat id it is called with. The observer receives
     * both the fragment and the id.
     */
    private fun observeMembersCount(chatId: Int) {
        viewModel.getChatMembersCount(chatId)
            .observe(viewLifecycleOwner, MembersCountObserver(this, chatId))
    }

    private fun observeMembersInChat() {

    }


    /**
     * Builds a new adapter on each call, with the current user's appUserId, the view model, the
     * view lifecycle owner and the fragment navigation, and hands it to the binding.
     */
    private fun setupRecycler() {
        adapter = MChatMessageAdp(viewModel.baseProfile.value!!.appUserId,viewModel,viewLifecycleOwner, mFragmentNavigation)
        mBinding.mChatMessageAdapter = adapter
    }

    /**
     * The event data is cast to a list of DeliveryChatMessageResponse without checking, so a list
     * of another type only fails when its items are read. The update runs 40 ms later on a Handler
     * bound to the main looper, because ThreadMode.MAIN calls this method on the main thread.
     */
    @Suppress("UNCHECKED_CAST")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGenericEvent(genericEvent: GenericEvent) {
        val getAction = genericEvent.message
        val getDataModel = genericEvent.dataModel
        when (getAction) {
            "CHAT_DELIVERY_MESSAGES" -> {
                Handler().postDelayed({
                    val deliveryChatMessageResponseList = getDataModel as List<DeliveryChatMessageResponse>
                    viewModel.updateDeliveryMessages(deliveryChatMessageResponseList)
                    // The send sound plays when any delivered item has a messageType other than 5.
                    // MediaPlayer.create returns null when it fails, and the resulting exception
                    // is caught and printed. The player releases itself when the sound finishes.
                    if (deliveryChatMessageResponseList.any { it.messageType != 5 }) {
                        try {
                            val mediaPlayer = MediaPlayer.create(context, R.raw.send_message)
                            mediaPlayer.setOnCompletionListener { it.release() }
                            mediaPlayer.start()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }, 40)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatEvent(chatEvent: ChatEvent) {
        val getAction = chatEvent.message
        val getData = chatEvent.data
        when (getAction) {
            "PLAY_BEFORE_VIDEO" -> {
                val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                val item: TileAdapterModel = gson.fromJson(getData.toString(), TileAdapterModel::class.java)
                runBeforeVideo(item)
            }
        }
    }

    /**
     * Shows and expands the sheet, then, after the coroutine's round trip through IO, sets the
     * peek height to the display height minus the status bar height before starting the player.
     * For example, a 2340 pixel display with an 80 pixel status bar gives a peek of 2260.
     */
    private fun runBeforeVideo(item: TileAdapterModel) {
        requireView().findViewById<View>(R.id.bottom_sheet_video).visibility = View.VISIBLE
        videoBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
            }
            videoBottomSheet.peekHeight =
                getDisplayHeight().toInt() - AppSchema.instance.statusBarHeight

            initVideoPlayer(item)
        }
    }

    /**
     * The VideoFragment is started in before-video mode with its bar, rotate button and exit
     * action bar turned off, and it gets the tile and its beforeVideo URL. replace swaps out
     * whatever was in the media container, and the tag lets destroyVideo find the fragment later.
     * commit runs asynchronously.
     */
    private fun initVideoPlayer(itemEvent: TileAdapterModel) {

        val bundle = Bundle()
        bundle.putSerializable("tileData", itemEvent)
        bundle.putString("videoUrl", itemEvent.beforeVideo)
        bundle.putBoolean("showBar", false)
        bundle.putBoolean("showRotate", false)
        bundle.putBoolean("beforeVideoMode", true)
        bundle.putBoolean("shouldShowActionBarOnExit", false)
        val mVideoFragment = VideoFragment()
        mVideoFragment.arguments = bundle
        beforeVideoFrgTrans = childFragmentManager.beginTransaction()
        beforeVideoFrgTrans!!.replace(R.id.fl_main_media_container, mVideoFragment, beforeVideoTag)
        beforeVideoFrgTrans!!.commit()
        beforeVideoFrgTrans!!.isEmpty


    }

    /**
     * Always asks for the main action bar to stay hidden. When a VideoFragment is found under the
     * tag, its player is stopped before the fragment is removed. With none found, the transaction
     * is never committed and nothing changes.
     */
    private fun destroyVideo() {
        EventBus.getDefault().post(PushEvent("HIDE_MAIN_ACTION_BAR"))
        val videoFragment = childFragmentManager.findFragmentByTag(beforeVideoTag)
        val trans = childFragmentManager.beginTransaction()
        if (videoFragment != null && videoFragment is VideoFragment) {
            videoFragment.stopPlayer()
            trans.remove(videoFragment)
            trans.commit()
        }
    }

    /**
     * Opens a borderless dialog with the chat picture, using the same placeholder as the action
     * bar avatar. A touch outside the dialog closes it.
     */
    fun chatProfileImagePreview() {
        val dialog = Dialog(requireContext(), R.style.ProfileImageDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.image_profile_preview)
        val profile = dialog.findViewById<ImageView>(R.id.iv_preview_image_message)!!
        profile.loadImage(
            requireContext(),
            chatCreationData.pic,
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_avatar_fiiled_white),
            true
        )
        dialog.show()
    }


}
