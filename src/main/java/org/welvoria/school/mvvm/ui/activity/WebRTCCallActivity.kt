/*
 * Runs a one-to-one call screen in which a bundled web page inside a WebView carries the call,
 * while native views show the other party, the call state and the accept, reject and end buttons.
 * When no room name arrives in the extras, the activity acts as the caller: once permissions are
 * granted it asks the view model for a room, observes the room and the call status, and loads the
 * page when the room arrives. A receiver already has a room, so it starts a heartbeat timer and
 * then either loads the page or waits for an accept tap. Later progress arrives as EventBus events
 * that change `viewModel.callStatus`, switch to the connected layout or close the screen,
 * sometimes after a rating sheet. The flags `callConnect`, `isEndFromUser`, `isShowingRate` and
 * `webViewLoading` stop repeated or conflicting transitions.
 */
package org.welvoria.school.mvvm.ui.activity

import android.Manifest
import android.Manifest.permission.CAMERA
import android.Manifest.permission.MODIFY_AUDIO_SETTINGS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.util.Date

import kotlinx.android.synthetic.main.activity_web_rtc_call.*

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.checkContextIsValid
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.controller.myclasses.webviewbridge.WebJSBridge
import org.welvoria.school.controller.utils.SingletonRingtonePlayer
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.model.eventBus.WebViewEvent
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.local.webrtc.WebRTCCallData
import org.welvoria.school.mvvm.data.repository.webrtc.WebRTCRepository
import org.welvoria.school.mvvm.other.enums.CallStatus
import org.welvoria.school.mvvm.other.enums.RateDialogType
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.customeview.CameraPreview
import org.welvoria.school.mvvm.ui.fragment.rate.RateBottomFragment
import org.welvoria.school.mvvm.ui.fragment.rate.RateBottomRel
import org.welvoria.school.mvvm.ui.fragment.webrtc.WebRTCViewModel
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebRTCCallActivity : AppCompatActivity() {
    lateinit var viewModel: WebRTCViewModel
    /**
     * Flips on each tap of the root view, but only while connected; it records whether the reject
     * button was last slid in or out.
     */
    var showControlUI = false
    /**
     * Set only by callEnd; it later keeps a remote end from opening the rating sheet and makes
     * RTC_CALL_REJECT events be ignored.
     */
    var isEndFromUser = false
    /**
     * One-shot timeout that closes an unanswered call; callEndAfterSeconds replaces it, so at most
     * one is armed.
     */
    var callEndTimer : CountDownTimer? = null
    /**
     * Becomes true only in initCallUI; callEnd then shows the rating sheet instead of closing at
     * once.
     */
    var callConnect = false
    /**
     * Heartbeat timer, started only on the receiver side in onCreate.
     */
    var timer: CountDownTimer?=null
    /**
     * Null or empty for the caller until the room response supplies it.
     */
    var roomName : String? = null
    var receiverId = ""
    var senderId = ""
    /**
     * Guards initWebView so that the page is configured and loaded at most once.
     */
    var webViewLoading = false
    var isSender = false
    var loadPageFinish = false
    /**
     * The room name is appended after the '#', so room "abc" loads ".../index.html#abc".
     */
    var webRTCCallLink = "file:///android_asset/Webrtc/index.html#"
    /**
     * Placeholder text, replaced by the "fullName" extra or by the room response.
     */
    var fullName = "..."
    var pic = ""
    /**
     * Set once the rating sheet is shown; it blocks a second sheet and makes later reject and end
     * events be ignored.
     */
    var isShowingRate = false
    /**
     * From the SHOW_ACCEPT_REJECT extra; when true, the page loads only after the accept button is
     * tapped.
     */
    var showAcceptReject = false
    var endCallDate = ""
    var endCallTime = ""

    /**
     * Holds the tone that is playing now; every branch releases the old player before creating a
     * new one, so only one tone plays at a time.
     */
    var mediaPlayer:MediaPlayer?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_rtc_call)
        // The view model comes straight from the factory's create, over a repository on the app
        // database; the `!!` throws if MApp.database is null.
        viewModel = BaseViewModelFactory(
            MApp.applicationContext() as Application,
            WebRTCRepository(MApp.database!!)).create(
            WebRTCViewModel::class.java)
        // With no extras the defaults above stay; each getString default applies only to a missing
        // key.
        intent.extras?.apply {
            fullName = getString("fullName","")
            senderId = getString("senderId","0")
            receiverId = getString("receiverId", "0")
            roomName = getString("roomName", null)
            pic = getString("profilePic", "")
            endCallDate = getString("endCallDate", "")
            endCallTime = getString("endCallTime", "")
            showAcceptReject = getBoolean("SHOW_ACCEPT_REJECT", false)
        }

        // An empty room marks this side as the caller; a receiver already has its room and starts
        // the heartbeat instead.
        if (roomName.isNullOrEmpty()) isSender = true else setTimer()

        // Done before any permission prompt, so that the screen can appear over the lock screen.
        turnScreenOnAndKeyguardOff(this)
        // The live camera preview is the waiting background; hideWaitingUI later removes its
        // container.
        resetCameraView()
        checkPermission()
        rlRTCRootView.setOnClickListener { showControlUI() }
        flCallEnd.setOnClickListener { callEnd(true) }
        // Accept: stop the ringtone, swap the accept/reject pair for the end button, send the
        // response, then load the page.
        flCallAccept.setOnClickListener {

            SingletonRingtonePlayer.instance(this).stop()
            tvCallBy.text = fullName
            tvCallStatus.text = getString(R.string.tryConnectCall)
            llRejectAcceptCnt.visibility = View.GONE
            flCallEnd.visibility = View.VISIBLE
            roomName?.let { viewModel.sendCallResponse(false, false, it); initWebView() }
        }
        // Reject goes through callEnd with endCall = false.
        flCallReject.setOnClickListener { callEnd() }
        initReceiverUI()
        // An unanswered call closes after 30,000 ms, unless a RINGING status cancels this timer
        // first.
        callEndAfterSeconds(30000)
    }


    private fun setTimer(){

        timer?.cancel()
        // Runs for 7,200,000 ms (2 hours) and ticks every 4,000 ms, so it makes roughly 1,800
        // upserts of an AppEvents row carrying senderId and the current epoch milliseconds as
        // text.
        timer = object : CountDownTimer(7200000, 4000) {
            override fun onFinish() {
            timer?.cancel()
        }

        override fun onTick(millisUntilFinished: Long) {
            viewModel.upsertAppEvent(
                AppEvents(
                    0,
                    senderId,
                    Date().time.toString()
                )
            )
        }
    }
        timer?.start()
    }

    /**
     * The second argument to sendCallResponse is false only when a receiver rejects before
     * connecting; the end button, a connected call or the caller side make it true. Afterwards a
     * connected call shows the rating sheet and any other call closes at once.
     */
    private fun callEnd(endCall : Boolean = false) {
        isEndFromUser = true
        mediaPlayer?.release()
        callEndTimer?.cancel()
        SingletonRingtonePlayer.instance(this).stop()
        roomName?.let { viewModel.sendCallResponse(true, callConnect || isSender || endCall, it) }
        if (callConnect) showRateDialog() else closeActivity()
    }

    /**
     * The WebView is destroyed and the root is emptied before the sheet appears; the activity then
     * closes only from the sheet's dialogClose. `roomName!!` throws if no room is set.
     */
    private fun showRateDialog(){

        if (isShowingRate.not()) {

            isShowingRate = true
            wvRtcCallContainer.destroy()
            rlRTCRootView.removeAllViews()
            val rel = object : RateBottomRel() {
                override fun dialogClose() {
                    closeActivity()
                }
            }
            val dialog = RateBottomFragment.instance(
                rel,
                RateDialogType.CALL_RATE,
                roomName!!,
                getString(R.string.call_rate_title))
            dialog.show(supportFragmentManager, "RateBottomFragment")
        }
    }





    // Closes the screen if the call has neither been answered nor connected once the delay has passed
    private fun callEndAfterSeconds(delay : Long) {
        // Cancelling first means a later call, for example BUSY arming 3,000 ms, replaces the
        // 30-second timeout instead of adding a second timer.
        callEndTimer?.cancel()

        // The interval equals the whole delay, so onTick does nothing useful and only onFinish
        // matters.
        callEndTimer = object : CountDownTimer(delay, delay) {
            override fun onFinish() {
                if (viewModel.callStatus.value != CallStatus.ANSWER && callConnect.not() && checkContextIsValid(this@WebRTCCallActivity)) {
                    Log.i("EndCall", "callEndAfterSeconds")
                    closeActivity()
                }
            }
            override fun onTick(millisUntilFinished: Long) {}
        }.apply { start() }
    }

    private fun initWebView() {
        // The accept tap, RTC_CALL_ACCEPT, the room observer and the permission callback can all
        // reach this method; only the first call gets past this check.
        if (webViewLoading) return
        else webViewLoading = true
        // Removes the camera preview and switches the pulse animation to the loading animation.
        hideWaitingUI()
        wvRtcCallContainer.requestFocus()
        wvRtcCallContainer.settings.javaScriptEnabled = true
        wvRtcCallContainer.settings.allowFileAccess = true
        wvRtcCallContainer.settings.allowFileAccessFromFileURLs = true
        wvRtcCallContainer.settings.allowUniversalAccessFromFileURLs = true
        wvRtcCallContainer.settings.allowContentAccess = true
        wvRtcCallContainer.settings.javaScriptCanOpenWindowsAutomatically = true
        wvRtcCallContainer.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wvRtcCallContainer.settings.setAppCacheEnabled(false)
        // Exposes a WebJSBridge instance to the page's scripts under the name "Android".
        wvRtcCallContainer.addJavascriptInterface(WebJSBridge(), "Android")
        // Lets the page start audio and video without a user tap.
        wvRtcCallContainer.settings.mediaPlaybackRequiresUserGesture = false
        wvRtcCallContainer.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any TLS certificate error cancels the load.
                handler?.cancel()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadPageFinish = true
            }
        }
        wvRtcCallContainer.webChromeClient = object : WebChromeClient() {
            // Grants only audio and video capture, and only when the request's origin uses the
            // file scheme, which is the bundled page. A request for audio plus another resource
            // gets audio alone; a request with neither is denied.
            override fun onPermissionRequest(request: android.webkit.PermissionRequest?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val req = request ?: return
                    val mediaResources = req.resources.filter {
                        it == android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE ||
                                it == android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
                    }.toTypedArray()
                    if (req.origin?.scheme == "file" && mediaResources.isNotEmpty())
                        req.grant(mediaResources)
                    else req.deny()
                }

            }
            // A blank 10×10 bitmap replaces the default poster that is drawn before a video
            // starts.
            override fun getDefaultVideoPoster(): Bitmap? {
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
            }

            override fun onConsoleMessage(
                consoleMessage: String?,
                lineNumber: Int,
                sourceID: String?
            ) {
                super.onConsoleMessage(consoleMessage, lineNumber, sourceID)
                Log.d("Console Msg", consoleMessage.toString())
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                Log.d("SHOW CUSTOM VIEW", "onShowCustomView")
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                Log.d("HIDE CUSTOM VIEW", "onHideCustomView")
            }
        }
        // The room name becomes the URL fragment that the page reads, as in the example on
        // webRTCCallLink.
        wvRtcCallContainer.loadUrl(webRTCCallLink + roomName)

    }

    /**
     * Does nothing before connection; after it, each tap alternates a 300 ms slide-in and
     * slide-out of the reject button.
     */
    private fun showControlUI() {
        if (callConnect) {
            YoYo.with(if (showControlUI.not()) Techniques.SlideInUp else Techniques.SlideOutDown)
                .duration(300).playOn(flCallReject)
            showControlUI = showControlUI.not()
        }
    }

    /**
     * Registered only on the caller side. BUSY loops the busy tone and re-arms the timeout to 3 s,
     * PENDING loops a waiting tone, and RINGING cancels the timeout and loops a ringing tone, so a
     * ringing call is not closed by the timer. ANSWER, END_CALL and MISS_CALL only release the
     * tone.
     */
    private fun observeCallStatus() {
        viewModel.callStatus.observe(this) {
            it?.let {
                when (it) {
                    CallStatus.BUSY -> {
                        tvCallStatus.text = getString(R.string.callConnectionFailed)
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.call_busy)
                        mediaPlayer?.start()
                        mediaPlayer?.isLooping = true
                        callEndAfterSeconds(3000)
                    }
                    CallStatus.PENDING -> {
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.call_waiting)
                        mediaPlayer?.start()
                        mediaPlayer?.isLooping = true
                    }
                    CallStatus.ANSWER -> mediaPlayer?.release()
                    CallStatus.END_CALL -> mediaPlayer?.release()
                    CallStatus.MISS_CALL -> mediaPlayer?.release()
                    CallStatus.RINGING -> {
                        callEndTimer?.cancel()
                        tvCallStatus.text = getString(R.string.ringing)
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.call_ringing)
                        mediaPlayer?.start()
                        mediaPlayer?.isLooping = true
                    }
                    else -> {}
                }
            }
            // Runs on every emission, including null, so the incoming ringtone stops whenever the
            // status changes.
            SingletonRingtonePlayer.instance(this).stop()
        }
    }

    /**
     * Loading is ignored. A BUSY status, an empty room, an Error result or any exception while
     * reading the result all post BUSY, which plays the busy tone and closes after 3 s. Otherwise
     * the room, name and picture are stored, the device count is shown and the page loads.
     */
    private fun observeRoomName() {

        viewModel.room.observe(this) { rName ->
            if (rName is Resource.Loading) return@observe
            if (rName is Resource.Success) {
                 try {
                     rName.data?.let { callData ->
                         if (callData.callRequestData.status == CallStatus.BUSY.value) {
                             viewModel.callStatus.postValue(CallStatus.BUSY)
                             return@let
                         }
                         roomName = callData.callRequestData.roomName
                         if (roomName.isNullOrEmpty()) {
                             viewModel.callStatus.postValue(CallStatus.BUSY)
                         } else {
                             fullName = callData.callRequestData.fullName ?: fullName
                             pic = callData.callRequestData.profilePic ?: pic
                             tvCallBy.text = fullName
                             tvCallStatus.text =
                                 "${callData.callRequestData.deviceNumbers} ${getString(R.string.devicesFound)}"
                             initReceiverUI()
                             initWebView()
                         }
                     }
                 }catch (e : Exception) { viewModel.callStatus.postValue(CallStatus.BUSY) }
            } else if (rName is Resource.Error) viewModel.callStatus.postValue(CallStatus.BUSY)
        }
    }
    /**
     * Shows the other party's picture; it is called again after the room response may have
     * replaced pic.
     */
    private fun initReceiverUI() { imgUserRTC.loadImage(this, pic) }

    /**
     * Two listeners are combined: one shows a dialog if any permission is denied, and the other
     * continues the call flow once enough permissions are granted.
     */
    private fun checkPermission(){
        val allPermissionsListeners = DialogOnAnyDeniedMultiplePermissionsListener.Builder
            .withContext(this)
            .withTitle(getString(R.string.file_and_camera_permission_title))
            .withMessage(getString(R.string.select_file_and_camera_permission_msg))
            .withButtonText(getString(R.string.yes))
            .withIcon(R.drawable.permission_ic_camera)
            .withIcon(R.drawable.permission_ic_storage)
            .build()


        val permissionListeners = CompositeMultiplePermissionsListener(allPermissionsListeners,
            object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                }

                override fun onPermissionsChecked(multiPermissionsReport: MultiplePermissionsReport?) {
                   try {
                       // Proceeds when at least two of the three requested permissions are
                       // granted; any exception in this block, for example from toInt, closes the
                       // screen.
                       if (multiPermissionsReport!!.grantedPermissionResponses.size >= 2) {
                           if (isSender) observeCallStatus()
                           tvCallBy.text = fullName
                           tvCallStatus.text = getString(R.string.tryConnectCall)
                           if (showAcceptReject.not()) {
                               if (isSender) {
                                       observeRoomName()
                                       // receiverId defaults to "0"; a non-numeric value makes
                                       // toInt throw, which the catch below turns into closing the
                                       // screen.
                                       viewModel.getRoom(receiverId.toInt())
                               } else {
                                   initReceiverUI()
                                   initWebView()
                               }
                           } else {
                               // Accept-first receivers see the accept and reject buttons in place
                               // of the end button, and the page stays unloaded until accept is
                               // tapped.
                               llRejectAcceptCnt.visibility = View.VISIBLE
                               flCallEnd.visibility = View.GONE
                               initReceiverUI()
                           }
                       }
                   }catch (ex : Exception) { closeActivity() }
                }
            }
        )
        // The explanatory message appears only when both audio and camera are ungranted; otherwise
        // Dexter is asked directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, CAMERA)
            != PackageManager.PERMISSION_GRANTED
        )
        {
            val title = getString(R.string.camera_permission_Record)
            val message = getString(R.string.camera_permission_msg)
            val detailMessage = getString(R.string.desc_file_and_camera_permission_msg)
            showPermissionMessage(
                this,
                title,
                message,
                detailMessage,
                listOf(
                    R.drawable.permission_ic_micro_phone,
                    R.drawable.permission_ic_camera
                ),
                getString(R.string.allow_permission),
                {
                    // Passed as the callback of showPermissionMessage, so this request runs from
                    // that message rather than immediately.
                    Dexter.withContext(this)
                        .withPermissions(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, CAMERA)
                        .withListener(permissionListeners)
                        .check()
                }
            )
        }
                else{
                    // Same request as in the message callback, made without the message first.
                    Dexter.withContext(this)
                        .withPermissions(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, CAMERA)
                        .withListener(permissionListeners)
                        .check()
                }

    }

    private fun hideWaitingUI() {
        // Removes the preview container from the root view, which also discards the CameraPreview
        // that onCreate added.
        rlRTCRootView.removeView(findViewById(R.id.flCameraViewCnt))
        lottiePulse.visibility = View.GONE
        lottieCallLoading.visibility = View.VISIBLE
    }

    private fun resetCameraView() {
        val p = CameraPreview(this, null)
        p.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        flCameraViewCnt.addView(p)
    }

    /**
     * Reached from WEB_VIEW_RTC_CONNECTED. The player may already have been released by the ANSWER
     * branch, so stop is wrapped to absorb MediaPlayer's IllegalStateException.
     */
    private fun initCallUI(){
        viewModel.callStatus.postValue(CallStatus.CONNECTED)
        llCallStatusCnt.visibility = View.GONE
        wvRtcCallContainer.visibility = View.VISIBLE
        callConnect = true
        try { mediaPlayer?.stop() } catch (e: IllegalStateException) { }
        mediaPlayer?.release()
        viewModel.showControlUIs.postValue(false)
    }

    /**
     * The window flags cover older releases; the API 27 setters and the API 26 keyguard dismissal
     * are added when the platform has them.
     */
    private fun turnScreenOnAndKeyguardOff(context: Activity) {
        context.window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        val keyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(context, null)
        }
    }

    /**
     * Clears the same set of flags that turnScreenOnAndKeyguardOff adds.
     */
    private fun turnScreenOffAndKeyguardOn(){
        window.clearFlags(    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
    }

    /**
     * Tells the page to call hangup() before destroying the WebView; evaluateJavascript exists
     * from KitKat onward, and older releases use a javascript: URL.
     */
    private fun callDisconnectFunction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            wvRtcCallContainer?.evaluateJavascript("hangup();", null)
        else wvRtcCallContainer?.loadUrl("javascript:hangup();")
        wvRtcCallContainer?.destroy()
    }


    /**
     * The page signals close, connected and show-the-view; close is handled as an unconnected user
     * end or as a rating, depending on callConnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun webViewEventSubscribe(webViewEvent: WebViewEvent) {
        when (webViewEvent.message) {
            "WEB_VIEW_RTC_WEB_CLOSE" -> callEnd()
            "WEB_VIEW_RTC_CONNECTED" -> initCallUI()
            "WEB_VIEW_RTC_SHOW_WEB_VIEW" -> wvRtcCallContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Parses the event's JSON contents as WebRTCCallData and closes only if its room matches rn;
     * when the contents are null, the screen closes without any check.
     */
    private fun endCallIfRoomNameValid(actionEvent : ActionEvent, rn : String ){
    actionEvent.contents?.let { status ->
        val cData = Gson().fromJson(status,
            WebRTCCallData::class.java)

        if (cData.roomName == rn) closeActivity()
    } ?: closeActivity()

    }

    /**
     * Delivered only while the activity is started, because registration is tied to onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
     fun actionEventSubscribe(actionEvent: ActionEvent) {
        when(actionEvent.message.toString()) {
            "RTC_END_CALL" -> roomName?.let { rName ->
                if (callConnect && isEndFromUser.not()) showRateDialog()
                else if (isShowingRate.not()) endCallIfRoomNameValid(actionEvent, rName)
            }
            "RTC_MISS_CALL" -> roomName?.let { rName -> endCallIfRoomNameValid(actionEvent, rName) }
            "RTC_CALL_REJECT" -> {
                // Acts only on the first reject, and not after a local end or while the rating
                // sheet is shown.
                if (viewModel.callStatus.value != CallStatus.REJECT && isEndFromUser.not() && isShowingRate.not()){
                    viewModel.callStatus.postValue(CallStatus.REJECT)
                    closeActivity()
                }
            }
            "RTC_CALL_ACCEPT" -> {
                // The check against ANSWER limits repeated accept events; initWebView also guards
                // itself.
                if (viewModel.callStatus.value != CallStatus.ANSWER) {
                    val status = CallStatus.ANSWER
                    viewModel.callStatus.postValue(status)
                    initWebView()
                }
            }
            "RTC_CALL_DELIVERY" -> {
                Log.i("RTC_CALL_DELIVERY", "Delivered")
                val status = CallStatus.RINGING
                viewModel.callStatus.postValue(status)
            }
        }
    }

    /**
     * isActivityTransitionRunning exists only from API 26, so older releases check isFinishing
     * alone.
     */
    private fun closeActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isFinishing && !isActivityTransitionRunning) finish()
        } else if (!isFinishing) finish()
    }

    override fun onResume() {
        super.onResume()
        // Records this screen as the app's current activity; clearReferences undoes it.
        MApp.applicationContext().currentActivity = this
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        clearReferences()
        super.onPause()
    }

    /**
     * clearReferences runs before super; the window flags are cleared, the page is hung up, and
     * then all tones and both timers are stopped.
     */
    override fun onDestroy() {
        clearReferences()
        super.onDestroy()
        turnScreenOffAndKeyguardOn()
        callDisconnectFunction()
        SingletonRingtonePlayer.instance(this).stop()
        mediaPlayer?.release()
        callEndTimer?.cancel()
        timer?.cancel()
    }

    /**
     * Clears the shared reference only if it still points here, so a newer activity's registration
     * is not removed.
     */
    private fun clearReferences() {
        val currActivity = MApp.applicationContext().currentActivity
        if (this == currActivity) MApp.applicationContext().currentActivity = null
    }
}
