/*
 * Shows a video call screen that loads a web call page for a room into a WebView and tracks the
 * call's state around it. newInstance stores the tile, member and room name in companion fields
 * shared by every instance and also copies them into the arguments, so restoreFromArguments can
 * rebuild them when the fragment is recreated. With no room name, onViewCreated asks the view
 * model for a room, and the observer fills in the name and picture and loads the page; with a room
 * name, the call counts as answered and the page loads when the permission check finishes.
 * EventBus messages, received between onStart and onStop, change callStatus or close the screen.
 * hideWaitingUI shows the page only once the call is answered and the page has loaded, and
 * destroying the view runs hangup() in the page before destroying the WebView.
 */
package org.welvoria.school.mvvm.ui.fragment.webrtc

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.Observer

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.Gson

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.myclasses.webviewbridge.WebJSBridge
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.remote.response.webrtc.CallRequestResponse
import org.welvoria.school.mvvm.data.repository.webrtc.WebRTCRepository
import org.welvoria.school.mvvm.other.enums.CallStatus
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebRtcCall : BaseFragment() {

    /**
     * Assigned in onCreateView from the factory, so it must not be read before the view is
     * created.
     */
    lateinit var viewModel: WebRTCViewModel

    companion object {

        /**
         * These companion fields are shared by all instances; reading mChatMember before
         * newInstance or restoreFromArguments has set it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mChatMember: MChatMember
        lateinit var tile: TileAdapterModel

        /**
         * Null means a room still has to be fetched through the view model; non-null means
         * onViewCreated treats the call as already answered.
         */
        var roomName: String? = null

        private const val ARG_EVENT_DATA = "event_data"
        private const val ARG_TAGS = "tags"

        // Rebuilds the shared values from the arguments when the fragment is recreated without newInstance.
        private fun restoreFromArguments(args: Bundle?) {
            // Returns early when newInstance has already set the member, so its values are kept,
            // and also when there are no arguments to read.
            if (::mChatMember.isInitialized || args == null) return
            val eventData = args.getString(ARG_EVENT_DATA) ?: return
            // eventData holds either a plain id, e.g. "42" gives MChatMember(42, "", "", ""), or a
            // JSON member that Gson parses; malformed JSON makes fromJson throw.
            val id = eventData.toIntOrNull()
            mChatMember = if (id != null) MChatMember(id, "", "", "") else Gson().fromJson(eventData, MChatMember::class.java)
            roomName = args.getString(ARG_TAGS)
        }

        fun newInstance(tile: TileAdapterModel): WebRtcCall {
            val bundle = Bundle()
            // this refers to the companion object, so the tile is kept for all instances, not just
            // the returned fragment.
            this.tile = tile
            bundle.putString(ARG_EVENT_DATA, tile.eventData)
            bundle.putString(ARG_TAGS, tile.tags)

            val id = tile.eventData.toIntOrNull()

            if (id != null) {
                mChatMember = MChatMember(id, "", "", "")
            } else {
                mChatMember = Gson().fromJson(tile.eventData, MChatMember::class.java)
            }


            roomName = tile.tags

            return WebRtcCall().apply {
                arguments = bundle
            }
        }
    }

    /**
     * The room name is appended to this base link to form the page URL, and the link's scheme,
     * host and port are the only origin that onPermissionRequest grants media access to.
     */
    var webRTCCallLink = "https://videocall.example/#"
    var callStatus = CallStatus.PENDING
    var loadPageFinish: Boolean = false
    var callConnect: Boolean = false
    /**
     * Tracks whether the end call button is currently shown, so each tap on the root view can
     * reverse the last animation.
     */
    var showControlUI = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before anything reads the companion fields, since a recreated fragment would
        // otherwise find mChatMember uninitialised.
        restoreFromArguments(arguments)

        // The !! throws if MApp.database has not been set.
        val repository = WebRTCRepository(MApp.database!!)

        val viewModelProviderFactory =
            BaseViewModelFactory(MApp.applicationContext() as Application, repository)

        viewModel =
            viewModelProviderFactory.create(WebRTCViewModel::class.java)

        return inflater.inflate(R.layout.fragment_web_rtc_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        checkPermission()

        // A null room name starts the fetch; the observer is registered before getRoom so the
        // result is not missed.
        if (roomName == null) {
            observeRoomName()
            viewModel.getRoom(mChatMember.id)
        } else {
            callStatus = CallStatus.ANSWER

            initReceiverUI()

        }

        // Taps toggle the controls, but showControlUI does nothing until callConnect is true.
        requireView().findViewById<RelativeLayout>(R.id.rlRTCRootView).setOnClickListener {
            showControlUI()
        }

        // End Call Button Listener
        requireView().findViewById<FrameLayout>(R.id.flCallReject).setOnClickListener {
            // Sends END_CALL over SignalR with roomName, which is still null if the fetch has not
            // returned, and then closes the screen.
            SignalRWebSocket.instance(requireContext())
                .invokeMethod(SignalMethods.END_CALL.value, roomName)

            mFragmentNavigation.popFragment()
        }

    }


    private fun showControlUI() {
        if (callConnect) {

            // When the flag is false, the button slides in and the flag becomes true; the next tap
            // slides it out and resets the flag.
            YoYo.with(if (!this.showControlUI) Techniques.SlideInUp else Techniques.SlideOutDown)
                .duration(300)
                .playOn(requireView().findViewById(R.id.flCallReject))

            this.showControlUI = !this.showControlUI

        }
    }

    private fun observeRoomName() {

        viewModel.room.observe(viewLifecycleOwner, object : Observer<Resource<CallRequestResponse>> {
            override fun onChanged(urlDataNoteResource: Resource<CallRequestResponse>) {
                // Only Success is handled; after an Error the waiting UI simply stays on screen.
                when (urlDataNoteResource) {
                    is Resource.Success -> {

                        urlDataNoteResource.data?.let {
                            roomName = it.callRequestData.roomName

                            // The name and picture are overwritten only when the server sends
                            // them, so a member built from a plain id keeps its empty values
                            // otherwise.
                            if (it.callRequestData.fullName != null) {
                                mChatMember.firstName = it.callRequestData.fullName!!
                            }

                            if (it.callRequestData.profilePic != null) {
                                mChatMember.pic = it.callRequestData.profilePic!!
                            }

                            // The picture is loaded before the page, so the caller's image shows
                            // during the wait.
                            initReceiverUI()
                            initWebView()
                        }
                    }
                    is Resource.Error -> {
                    }
                    is Resource.Loading -> {
                    }
                }
            }
        })
    }

    private fun initReceiverUI() {
        requireView().findViewById<CircleImageView>(R.id.imgUserRTC).loadImage(requireContext(), mChatMember.pic)
    }

    private fun initWebView() {

        val webView = requireView().findViewById<WebView>(R.id.wvRtcCallContainer)

        webView.requestFocus()

        webView.settings.javaScriptEnabled = true

        webView.settings.allowFileAccess = true

        webView.settings.allowFileAccessFromFileURLs = false

        webView.settings.allowUniversalAccessFromFileURLs = false

        webView.settings.allowContentAccess = true

        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        webView.settings.setAppCacheEnabled(false)

        // Exposes WebJSBridge to the page's scripts under the name Android.
        webView.addJavascriptInterface(WebJSBridge(), "Android")

        // Lets the call's audio and video start without the user tapping the page.
        webView.settings.mediaPlaybackRequiresUserGesture = false

        webView.webViewClient = object : WebViewClient(){
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Refuse pages whose certificate is not valid
                handler?.cancel()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The flag is set before hideWaitingUI so that a call that is already answered is
                // revealed now; otherwise the page stays hidden until RTC_CALL_ACCEPT arrives.
                loadPageFinish = true
                hideWaitingUI()
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val callUri = Uri.parse(webRTCCallLink)
                    // The !! throws if the WebView passes a null request.
                    val origin = request!!.origin
                    // Grants media only when scheme, host and port all match the base link;
                    // Uri.getPort returns -1 when no port is given, so both sides must omit the
                    // port or name the same one.
                    if (origin != null &&
                        origin.scheme == callUri.scheme &&
                        origin.host == callUri.host &&
                        origin.port == callUri.port
                    ) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                }
            }

            override fun getDefaultVideoPoster(): Bitmap {
                // Returns a 10 by 10 blank bitmap in place of the default poster shown before a
                // video plays.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
            }

            override fun onConsoleMessage(
                message: String?,
                lineNumber: Int,
                sourceID: String?
            ) {
                super.onConsoleMessage(message, lineNumber, sourceID)
                Log.d("Console Msg", message.toString())
            }

            override fun onShowCustomView(
                fullScreenContent: View?,
                callback: CustomViewCallback?
            ) {
                super.onShowCustomView(fullScreenContent, callback)
                Log.d("SHOW CUSTOM VIEW", "onShowCustomView")
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                Log.d("HIDE CUSTOM VIEW", "onHideCustomView")
            }

        }

        requireView().findViewById<WebView>(R.id.wvRtcCallContainer)
            .loadUrl(webRTCCallLink + roomName)

    }

    private fun checkPermission() {
        val list = arrayListOf<PermissionItem>()
        // Asks for camera, microphone and audio settings access; the last two share the same
        // message and icon.
        list.add(
            PermissionItem(
                Manifest.permission.CAMERA,
                getString(R.string.camera_permission_msg),
                R.drawable.permission_ic_camera
            )
        )
        list.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString(R.string.camera_permission_Record),
                R.drawable.permission_ic_micro_phone
            )
        )
        list.add(
            PermissionItem(
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                getString(R.string.camera_permission_Record),
                R.drawable.permission_ic_micro_phone
            )
        )

        MPermission.create(requireContext())
            .title(getString(R.string.login_permission_title))
            .permissions(list)
            .msg(getString(R.string.select_file_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {

                }

                override fun onFinish() {
                    // Loads the page here only when the room name is already known; in the fetch
                    // path, the observer loads it instead.
                    if (roomName != null) {
                        initWebView()
                    }
                }

                override fun onDeny(permission: String, position: Int) {

                }

                override fun onGuarantee(permission: String, position: Int) {

                }
            })

    }

    private fun hideWaitingUI() {
        // Called from both onPageFinished and RTC_CALL_ACCEPT, so whichever of the two comes
        // second reveals the page.
        if (callStatus == CallStatus.ANSWER && loadPageFinish) {
            requireView().findViewById<WebView>(R.id.wvRtcCallContainer).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llCallStatusCnt).visibility = View.GONE

            // Enables the tap toggle in showControlUI.
            callConnect = true
            // postValue queues the value for the main thread rather than setting it at once.
            viewModel.showControlUIs.postValue(false)
        }
    }

    private fun callDisconnectFunction() {

        // evaluateJavascript needs API 19; older versions run the same hangup() through a
        // javascript: URL, and in both cases it runs before the WebView is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<WebView>(R.id.wvRtcCallContainer)
                .evaluateJavascript("hangup();", null as ValueCallback<String?>?)
            requireView().findViewById<WebView>(R.id.wvRtcCallContainer).destroy()
        } else {
            requireView().findViewById<WebView>(R.id.wvRtcCallContainer)
                .loadUrl("javascript:hangup();")
            requireView().findViewById<WebView>(R.id.wvRtcCallContainer).destroy()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the page's call whenever the view goes away, whether through the end button, a
        // reject or an end message.
        callDisconnectFunction()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so call events sent while the fragment is stopped are not
        // received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionEventSubscribe(actionEvent: ActionEvent) {
        // Matches on the message text; any other message is ignored.
        when (actionEvent.message.toString()) {
            "RTC_CALL_REJECT" -> {
                // The status is set before the screen is closed, so it already reads REJECT when
                // the view is torn down.
                callStatus = CallStatus.REJECT
                mFragmentNavigation.popFragment()
            }
            "RTC_CALL_ACCEPT" -> {
                callStatus = CallStatus.ANSWER
                hideWaitingUI()
            }
            "RTC_END_CALL" -> {
                mFragmentNavigation.popFragment()
            }
        }
    }
}
