/*
 * Shows a home-screen tile that hosts a WebView and turns certain page URLs into app actions. The
 * constructor sizes the tile, loads its cover images, shows a loading overlay and calls loadApp.
 * loadApp reads the stored profiles on the IO dispatcher, then on the main thread either shows the
 * failed cover or calls initData. initData builds a fresh WebView, publishes it through AppSchema
 * and loads the tile's eventData URL. The Callback client stops URLs that contain command keywords
 * and, in onPageFinished, turns them into EventBus events, permission-gated downloads or a Toast.
 * The failed cover doubles as a retry button, and the loaded flag is shared between the callbacks.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.JsonObject

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.BuildConfig
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.*
import org.welvoria.school.controller.myclasses.webviewbridge.WebJSBridge
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.data.models.constants.*
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem
import org.greenrobot.eventbus.EventBus

/**
 * Builds one WebView tile from the row data supplied by homeElementInterface; all of its views
 * come from elementView.
 */
class Partial_WebViewHomeElement(
    homeElementInterface: HomeElementInterface
) : HomeElementsBase(homeElementInterface) {

    private val parentView = homeElementInterface.parentView
    val context = homeElementInterface.context
    val data = homeElementInterface.rowData
    private val viewModel = homeElementInterface.viewModel
    private val lifecycleOwner = homeElementInterface.lifecycleOwner
    private var fragmentManager= homeElementInterface.childFragmentManager
    /**
     * Inflated with attachToRoot false, so it stays detached until addToParent runs at the end of
     * init.
     */
    val elementView: View =LayoutInflater.from(context).inflate(R.layout.partial_web_view_home_elemnt, parentView, false)
    /**
     * Set to false in onPageStarted and to true at the start of onPageFinished.
     */
    private var loaded: Boolean = false
    private var pageCount = 0
    /**
     * Assigned only in initData, which runs inside the loadApp coroutine, so reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var content_web_view: WebView

    init {

        // The tile's width and height come straight from the row data's tileImageWidth and
        // tileImageHeight.
        val layoutParams = ConstraintLayout.LayoutParams(
            data.tileImageWidth,
            data.tileImageHeight
        )

        val rlContainer: RelativeLayout = elementView.findViewById(R.id.rl_container)
        rlContainer.layoutParams = layoutParams

        // The failed cover gets an image only when bgCoverUrl is non-null; it is the view that
        // showConnectionError reveals.
        data.bgCoverUrl?.let {
            elementView.findViewById<ImageView>(R.id.iv_web_view_failed_cover).loadImage(
                context,
                it,
                null,
                true
            )
        }

        // The regular cover always loads, from coverUrl.
        elementView.findViewById<ImageView>(R.id.iv_web_view_cover).loadImage(
            context,
            data.coverUrl,
            null,
            true
        )

        // The overlay stays up until onPageFinished calls hideLoading.
        showLoading(elementView.findViewById(R.id.fl_waiting_web),elementView.findViewById(R.id.anim_loading))
        loadApp()

        // Tapping the failed cover is the retry path: it shows the overlay again and reruns
        // loadApp, which rebuilds the WebView from scratch.
        elementView.findViewById<ImageView>(R.id.iv_web_view_failed_cover).setOnClickListener {
            showLoading(elementView.findViewById(R.id.fl_waiting_web),elementView.findViewById(R.id.anim_loading))
            loadApp()
        }
        // The view is attached only after the images and the retry listener are in place.
        addToParent(elementView)
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("").format(Date())
        val storageDir: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "img_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )
    }

    /**
     * The profile lookup runs on Dispatchers.IO, and the rest runs on Main because it touches
     * views and creates the WebView.
     */
    private fun loadApp() {
        GlobalScope.launch(Dispatchers.Main) {
            val profile = withContext(Dispatchers.IO) {
                getAppDetails()
            }

            // Connectivity is checked only after the profiles are read; when offline the failed
            // cover appears and initData is skipped.
            if (isNetworkAvailable(context)) {
                hideConnectionError()
                initData(profile)
            } else {
                showConnectionError()
            }
        }
    }

    fun hideConnectionError() {
        val ivWebViewFailed = elementView?.findViewById<ImageView>(R.id.iv_web_view_failed_cover)
        ivWebViewFailed?.visibility = View.GONE
    }

    fun showConnectionError() {
        val ivWebViewFailed = elementView?.findViewById<ImageView>(R.id.iv_web_view_failed_cover)
        ivWebViewFailed?.visibility = View.VISIBLE
    }

    /**
     * Called from the IO dispatcher in loadApp; the `!!` throws if MApp.database has not been set.
     */
    fun getAppDetails(): List<Profile> {
        return MApp.database!!.profileDao.findAll()
    }

    /**
     * Needs at least one profile, because profile[0].userId fills the {token} placeholder; an
     * empty list throws IndexOutOfBoundsException.
     */
    fun initData(profile: List<Profile>) {
        val webViewLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // A new WebView is created on every call, so each retry starts with clean state.
        content_web_view = WebView(context)
        content_web_view!!.layoutParams = webViewLayoutParams

        val llWebViewContainer: LinearLayout = elementView.findViewById(R.id.ll_webViewContainer)
        // Clearing the container first keeps a retry from stacking a second WebView beside the old
        // one.
        llWebViewContainer.removeAllViews()
        llWebViewContainer.addView(content_web_view)

        // This is a static switch that affects every WebView in the process, and it is on only in
        // debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

        // Publishes the newest WebView globally; each initData call replaces the one stored
        // before.
        AppSchema.instance.contentWebView = content_web_view

        content_web_view.settings.run {
            javaScriptEnabled = true
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setAppCacheEnabled(false)
        }

        // Page scripts reach WebJSBridge under the JavaScript name Android.
        content_web_view.addJavascriptInterface(WebJSBridge(), "Android")
        content_web_view.webViewClient = Callback()
        content_web_view.setBackgroundColor(Color.TRANSPARENT)
        // While a finger is down or moving, the parent is told not to intercept, so the WebView
        // gets the scroll gestures; ACTION_UP gives interception back.
        content_web_view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                else -> v.parent.requestDisallowInterceptTouchEvent(true)
            }
            // Returning false lets the WebView still handle the touch itself.
            false
        }

        // For a base URL, the second loadUrl argument adds extra request headers built from the
        // stored mobile number and the app key. For example, with userId 42, "…/app?u={token}"
        // becomes "…/app?u=42".
        if (isBaseUrl(data.eventData)) {
            content_web_view.loadUrl(
                data.eventData.replace(
                    "{token}",
                    profile[0].userId.toString()
                ),
                Utils.getInstance().getuserToken(
                    getMobile(MApp.applicationContext()),
                    MApp.dataParser.getAppKey()
                )
            )
        } else {
            // Other URLs get the same {token} substitution but no extra headers.
            content_web_view.loadUrl(data.eventData.replace("{token}", profile[0].userId.toString()))
        }
        content_web_view.webChromeClient = object : WebChromeClient() {}

    }

    /**
     * An inner class, so it can read data, elementView, context and loaded from the tile that owns
     * it.
     */
    inner class Callback : WebViewClient() {


        /**
         * Compares against data.eventData exactly as stored, so only a failure of that exact
         * string shows the failed cover.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            if (failingUrl == data.eventData) {
                showConnectionError()
            }
        }
        /**
         * Loading stops for any URL that contains one of the command keywords, checked in the same
         * order onPageFinished uses; every page start then clears loaded.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (url!!.lowercase().contains("getfile")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("openexam")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("openpractice")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("feedback")) {
                view!!.stopLoading()
            } else if (url!!.contains("openForum")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("simple")) {
                view!!.stopLoading()
            } else {
                super.onLoadResource(view, url)

            }
            loaded = false
        }
        /**
         * Each subresource URL gets the same keyword test, and a match stops the whole view's
         * current load.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            if (url!!.lowercase().contains("getfile")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("openexam")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("openpractice")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("feedback")) {
                view!!.stopLoading()
            } else if (url!!.contains("openForum")) {
                view!!.stopLoading()
            } else if (url.lowercase().contains("simple")) {
                view!!.stopLoading()
            } else {
                super.onLoadResource(view, url)

            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            try {
                loaded = true
                // The overlay is hidden before any branch runs, so it disappears even when a
                // branch throws.
                hideLoading(elementView.findViewById(R.id.fl_waiting_web),elementView.findViewById(R.id.anim_loading))
                // The branches are exclusive and taken in order, so a URL that contains both
                // "getfile" and "openexam" only starts a download.
                if (
                    url!!.lowercase().contains("getfile") &&
                    loaded == true
                ) {
                    val test = when (url.contains("http") || url.contains("www")) {
                        false -> ApiService.baseUrl + url
                        true -> url.replace("getfile=", "")
                    }

                    val eventIE = "pdf"

                    val uri = Uri.parse(url)
                    val fileQuery: String = uri.getQueryParameter("file") ?: ""

                    // Its eventData starts as the resolved URL but is replaced by fileName below,
                    // before any download handler reads it.
                    val downloadFromWebviewVideo = TileAdapterModel().apply {
                        this.eventData = test
                    }

                    var fileName: String = test.split(*charArrayOf()).let {
                        it[url.split(*charArrayOf()).size - 1]
                    }
                    var fileType1: String = fileName.split(*charArrayOf())[1].lowercase()
                    // When a "file" query parameter is present, it overrides both the file name
                    // and the extension, which comes from the parameter's last segment.
                    if (fileQuery.isNotEmpty()) {
                        fileName = fileQuery
                        fileType1 = fileQuery.split(*charArrayOf()).let {
                            it[it.size - 1].lowercase()
                        }
                    }

                    val downloadFromWebview = TileAdapterModel()
                    val extension = fileType1.lowercase()
                    downloadFromWebviewVideo.eventData = fileName

                    // The download asks for WRITE_EXTERNAL_STORAGE through MPermission, with the
                    // downloaded_msg string as the per-permission text.
                    val permissionItems = ArrayList<PermissionItem>()
                    permissionItems.add(
                        PermissionItem(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            context.getString(R.string.downloaded_msg),
                            R.drawable.permission_ic_storage
                        )
                    )

                    // The dispatch on extension happens only in onFinish; onClose, onGuarantee and
                    // onDeny do nothing.
                    MPermission.create(MApp.applicationContext())
                        .title(context.getString(R.string.login_permission_title))
                        .permissions(permissionItems)
                        .msg(context.getString(R.string.select_file_permission_msg))
                        .animStyle(R.style.PermissionAnimFade)
                        .checkMutiPermission(object : PermissionCallback {
                            override fun onClose() {


                            }
                            override fun onFinish() {

                                // "pdf" goes straight to checkFileDownloadPermissionFromUrl.
                                // Extensions containing jpg, png or gif open the download dialog
                                // typed "Image", and anything else falls through to the dialog
                                // with an empty type.
                                if (extension == eventIE) {
                                    checkFileDownloadPermissionFromUrl(MApp.applicationContext(), downloadFromWebviewVideo, extension)
                                } else if (extension == "") {
                                    val downloadFromWebviewAudio = TileAdapterModel().apply {
                                        this.eventData = downloadFromWebview.eventData
                                        this.serverId = data.serverId
                                        this.share = getFullUrl(fileName)
                                    }
                                    EventBus.getDefault()
                                        .post(Event(AUDIO_FROM_WEBVIEW, downloadFromWebviewAudio))
                                } else if (extension == "") {
                                    val downloadFromWebviewVideoItem = TileAdapterModel().apply {
                                        this.eventData = downloadFromWebviewVideo.eventData
                                        this.serverId = data.serverId
                                        this.share = getFullUrl(fileName)
                                    }
                                    EventBus.getDefault()
                                        .post(Event(VIDEO_FROM_WEBVIEW, downloadFromWebviewVideoItem))
                                } else if (extension.contains("jpg") || extension.contains("png") || extension.contains("gif")) {
                                    showDownloadDialog(
                                        MApp.applicationContext(),
                                        fileName,
                                        fileName,
                                        "Image",
                                        downloadFromWebviewVideo,
                                        extension
                                    )

                                } else if(extension.contains(".epub")){
                                    showDownloadDialog(
                                        MApp.applicationContext(),
                                        fileName,
                                        fileName,
                                        EPUB_EXTENSION,
                                        downloadFromWebviewVideo,
                                        extension
                                    )
                                }else {

                                    showDownloadDialog(
                                        MApp.applicationContext(),
                                        fileName,
                                        fileName,
                                        "",
                                        downloadFromWebviewVideo,
                                        extension
                                    )
                                }
                            }

                            override fun onGuarantee(permission: String, position: Int) {
                            }
                            override fun onDeny(permission: String, position: Int) {
                            }
                        })

                } else if (url.lowercase().contains("openexam") && loaded == true) {
                    // The JSON sent with the event carries examId, api and the full raw query
                    // string. For "…openexam?examId=7&api=x" it is
                    // {"examId":"7","api":"x","queryString":"examId=7&api=x"}.
                    val uri: Uri = Uri.parse(url)
                    val queryString: String = uri.query ?: ""

                    // Get the value of the "examId" parameter
                    val examId: Any? = uri.getQueryParameter("examId") ?: 0
                    // A missing api value becomes the Int 0, so the JSON holds the text "0".
                    val api: Any? = uri.getQueryParameter("api") ?: 0

                    val jsonObject = JsonObject()

                    jsonObject.addProperty("examId", examId.toString())
                    jsonObject.addProperty("api", api.toString())
                    jsonObject.addProperty("queryString", queryString)

                    // Only an absent examId takes the Toast branch: a present value is a String
                    // and never equals the Int 0.
                    if (examId != 0) {
                        // Run the code if the parameter exists and is not zero
                        val model = TileAdapterModel().apply {
                            this.eventData = examId.toString()
                        }
                        EventBus.getDefault().post(Event("Question", model, jsonObject.toString()))
                    } else {
                        // Parameter does not exist or is zero
                        Toast.makeText(context,context.getString(R.string.exam_not_execute), Toast.LENGTH_LONG).show()
                    }
                } else if (url.lowercase().contains("openpractice") && loaded == true) {
                    val uri: Uri = Uri.parse(url)
                    val queryString: String = uri.query ?: ""

                    // Get the value of the "examId" parameter
                    val examId: Any? = uri.getQueryParameter("examId") ?: 0
                    // In the practice payload, a missing api value becomes an empty string rather
                    // than "0", and the query goes under the key "queryParams".
                    val api: String? = uri.getQueryParameter("api") ?: ""

                    val jsonObject = JsonObject()

                    jsonObject.addProperty("examId", examId.toString())
                    jsonObject.addProperty("api", api)
                    jsonObject.addProperty("queryParams", queryString)

                    // As in the exam branch, a Toast appears only when examId is absent.
                    if (examId != 0) {
                        // Run the code if the parameter exists and is not zero
                        val model = TileAdapterModel().apply {
                            this.eventData = examId.toString()
                        }
                        EventBus.getDefault().post(Event("Practice", model, jsonObject.toString()))
                    } else {
                        // Parameter does not exist or is zero
                        Toast.makeText(context,context.getString(R.string.exam_not_execute), Toast.LENGTH_LONG).show()
                    }
                } else if (url.lowercase().contains("feedback")) {
                    // Feedback is not gated on loaded; it posts an empty model together with the
                    // api value and the raw query.
                    val uri: Uri = Uri.parse(url)
                    val api: String? = uri.getQueryParameter("api") ?: ""
                    val queryString: String = uri.query ?: ""
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("api", api)
                    jsonObject.addProperty("queryParams", queryString)
                    val model = TileAdapterModel()
                    EventBus.getDefault().post(Event("Feedback", model, jsonObject.toString()))

                } else if (url!!.contains("openForum")) {
                    // A missing forumId becomes the Int 0 and is still posted, so a forum event
                    // has no Toast fallback.
                    val uri: Uri = Uri.parse(url)
                    val queryString: String = uri.query ?: ""

                    // Get the value of the "forumId" parameter
                    val forumId: Any? = uri.getQueryParameter("forumId") ?: 0
                    val api: String? = uri.getQueryParameter("api") ?: ""

                    val jsonObject = JsonObject()

                    jsonObject.addProperty("forumId", forumId.toString())
                    jsonObject.addProperty("api", api)
                    jsonObject.addProperty("queryParams", queryString)
                    val model = TileAdapterModel().apply {
                        this.eventData = forumId.toString()
                    }
                    EventBus.getDefault().post(Event("Forum", model, jsonObject.toString()))

                } else if (url.lowercase().contains("simple")) {
                    // The keyword "simple" is matched as a substring of the lowercased URL, so any
                    // URL containing it lands here once the earlier keywords fail.
                    val uri: Uri = Uri.parse(url)
                    // tileId defaults to "0", but a non-numeric value makes toInt throw
                    // NumberFormatException; the catch below then shows the failed cover.
                    val tileId: String = uri.getQueryParameter("tileId") ?: "0"
                    val queryString: String = uri.query ?: ""
                    // The raw query string is stored through setQueryParamsAtTemplateResult before
                    // the Simple event is posted.
                    setQueryParamsAtTemplateResult(queryString)
                    val model = TileAdapterModel().apply {
                        this.serverId = tileId.toInt()
                        this.event = "Simple"

                        this.eventData = tileId
                    }
                    EventBus.getDefault().post(Event("Simple", model))
                }
            }
            catch (e: Exception) {

                // ActivityNotFoundException gets a message dialog with a fixed text, and every
                // other exception from the branches shows the failed cover.
                if (e is ActivityNotFoundException) {
                    //show the alert dialog
                    showMessage(context, "", "برنامه مناسبی برای باز کردن این نوع فایل، بروی دستگاه پیدا نشد.", context.getString(R.string.yes), null)

                } else {
                    showConnectionError()
                }

            }


            if (url!!.contains("")) {
                try {
                    val page = url.split(*charArrayOf()).let { it[1] }
                    // The second segment of the split URL becomes viewModel.pageId; if that
                    // segment is missing or not a number, pageId is set to 0.
                    viewModel.pageId = page.toInt()
                } catch (e: Exception) {
                    viewModel.pageId = "0".toInt()
                }

                // MainActivity is started from this tile's context once pageId is set.
                val rIntent: Intent? = Intent(MApp.applicationContext(), MainActivity::class.java)
                context.startActivity(rIntent)

            }
            super.onPageFinished(view, url)

        }

        /**
         * This overload fires for any failed request, including subresources, and always shows the
         * failed cover, unlike the older overload, which checks the URL.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?, request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            showConnectionError()
            super.onReceivedError(view, request, error)
        }

        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedHttpError(
            view: WebView?, request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                val requestUrl: Uri = request?.url!!
                val requestUrlString = requestUrl.toString()
                // HTTP errors show the failed cover only when the request URL equals
                // data.eventData exactly as stored.
                if (requestUrlString == data.eventData) {
                    showConnectionError()
                }
            }
            super.onReceivedHttpError(view, request, errorResponse)
        }

        /**
         * Any SSL error shows the failed cover before the default handling runs.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, er: SslError?) {
            showConnectionError()
            super.onReceivedSslError(view, handler, er)
        }
    }
}
