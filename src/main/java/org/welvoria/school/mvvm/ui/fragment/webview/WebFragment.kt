/*
 * Shows one tile's web content in a WebView that the fragment builds itself, and turns certain
 * page URLs into app events. newInstance stores the tile in the arguments, and onViewCreated
 * starts the loading wave and calls loadApp. loadApp observes the base profile and, when the
 * network is up, calls initData, which builds a new WebView, sets its clients and loads the tile
 * URL with the user id filled in. The Callback client stops navigation to keyword URLs, and
 * onPageFinished posts matching EventBus events or opens a download flow. File uploads go out
 * through the chrome client and come back through onActivityResult, with the pending callbacks
 * held in fields in between.
 */
package org.welvoria.school.mvvm.ui.fragment.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.google.gson.JsonObject

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request

import org.welvoria.school.BuildConfig
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.checkFileDownloadPermissionFromUrl
import org.welvoria.school.controller.extention.getBaseUrlFormFullUrl
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.isBaseUrl
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.setQueryParamsAtTemplateResult
import org.welvoria.school.controller.extention.showDownloadDialog
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.myclasses.webviewbridge.WebJSBridge
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.WebViewEvent
import org.welvoria.school.mvvm.data.models.constants.AUDIO_FROM_WEBVIEW
import org.welvoria.school.mvvm.data.models.constants.EPUB_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.VIDEO_FROM_WEBVIEW
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.repository.webview.WebViewRepository
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.customeview.WaveView
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.scaleView
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebFragment : BaseFragment() {
    /**
     * Built in onViewCreated through BaseViewModelFactory, so it must not be read before the view
     * exists.
     */
    lateinit var webViewModel: WebViewModel
    /**
     * Assigned by every initData call. The SEND_HEADERS_INFO_TO_JS branch of sendHeaderInfo reads
     * it, so that event needs initData to have run at least once.
     */
    lateinit var content_web_view: WebView
    /**
     * Flipped by rotateScreen. onStart reads it to restore landscape, because onStop forces
     * portrait without clearing it.
     */
    private var landScapeOrientation: Boolean = false
    /**
     * onPageStarted sets this to false. onPageFinished sets it to true before its URL checks, so
     * the "&& loaded" terms there see true.
     */
    private var loaded: Boolean = false
    /**
     * Holds a "file:" URI string for the camera output file. onActivityResult uses it when the
     * chooser result carries no data.
     */
    private var cameraPhotoPath: String? = null
    /**
     * Pending callback from the single-URI openFileChooser path. It is answered and cleared in the
     * pre-Lollipop branch of onActivityResult.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser. It must be answered exactly once, which is why
     * onShowFileChooser answers a stale one with null before storing a new one.
     */
    private var uploadMessageArray: ValueCallback<Array<Uri>>? = null
    /**
     * When true, the chooser intents add EXTRA_ALLOW_MULTIPLE, and onActivityResult reads ClipData
     * when the result has no single data string.
     */
    private var multipleFiles = false
    private var pageCount = 0
    /**
     * Latest progress reported by the chrome client, from 0 to 100. showConnectionError compares
     * it against 10.
     */
    private var webPageLoadPercent = 0
    /**
     * Shared request code for both chooser paths. onActivityResult matches against it.
     */
    private var fileChooserRequestCode = 1
    /**
     * Derived from the tile URL in loadApp, with "" as the fallback. onPageFinished uses it as the
     * URL for reading and writing cookies.
     */
    private var baseUrl = ""
    // The tile newInstance put in this fragment's own arguments, so a later WebFragment leaves it as it was.
    private val data get() = requireArguments().getSerializable("data") as TileAdapterModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The repository and factory are rebuilt on each view creation. The view model is
        // therefore tied to this view, not kept in a ViewModelStore.
        val repository = WebViewRepository(MApp.database!!)
        var factory =
                BaseViewModelFactory(MApp.applicationContext() as Application, repository)
        webViewModel = factory.create(WebViewModel::class.java)
        // The bar color is optional. When it is null the wave keeps its layout color.
        // Color.parseColor throws on a malformed string.
        val baseBarColor = mainViewModel.getBaseBarColor()
        if (baseBarColor != null)
            requireView().findViewById<WaveView>(R.id.waveViewLoading).setWaveColor(
                Color.parseColor(baseBarColor)
            )
        requireView().findViewById<WaveView>(R.id.waveViewLoading).startAnimation()
        // The first load starts here. The retry button below repeats the same two steps after the
        // connection panel was shown.
        loadApp()
        requireView().findViewById<ImageView>(R.id.btn_retry)
            .setOnClickListener { View ->
                requireView().findViewById<WaveView>(R.id.waveViewLoading).startAnimation()
                loadApp()
            }
    }

    /**
     * Inflates frg_web. onViewCreated and the later methods look up these views in it: the wave,
     * the retry button, the connection panel, the waiting frame and the WebView container.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_web, container, false)
    }


    /**
     * Hands the chooser result back to whichever WebView callback is pending. On API 21 and up it
     * uses the array callback, and below that the single-URI callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var results: Array<Uri>? = null

        //Check if response is positive
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(resultCode == Activity.RESULT_OK) {
                if(requestCode === fileChooserRequestCode) {
                    // Returns without answering when no array callback is pending, for example
                    // after a result for a request this fragment did not start through
                    // onShowFileChooser.
                    if(uploadMessageArray == null) return
                    // A camera capture with EXTRA_OUTPUT often returns no data Intent. In that
                    // case the URI of the file prepared in onShowFileChooser is returned instead.
                    if(data == null || data.getData() == null) {
                        //Capture Photo if no image available
                        if(cameraPhotoPath != null) {
                            results = arrayOf(Uri.parse(cameraPhotoPath))
                        }
                    }else {
                        // A single picked file arrives as the data string. For example, a picked
                        // document gives a one-element array holding its content URI.
                        val dataString = data.getDataString()
                        if(dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        } else
                        {
                            if(multipleFiles) {
                                if(data.getClipData() != null) {
                                    //Multi images
                                    val count = data.getClipData()!!.getItemCount()
                                    results = arrayOf(Uri.parse(count.toString()))
                                    for(i in 0..(count - 1)) {
                                        results[i] = data.getClipData()!!.getItemAt(i).getUri()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // On API 21 and up this runs for any result code. results stays null when the result
            // was not RESULT_OK, which tells WebView the pick was canceled, and clearing the field
            // lets the next chooser start.
            uploadMessageArray!!.onReceiveValue(results)
            uploadMessageArray = null
        } else if(requestCode == fileChooserRequestCode) {
            // Below API 21 only a matching request code reaches here. A null callback means
            // nothing is waiting.
            if(null == uploadMessage) return
            var result: Uri? = null
            // Any result other than RESULT_OK answers with null, which the page sees as a canceled
            // pick.
            if(data != null && resultCode === Activity.RESULT_OK) {
                result = data.getData()
            }
            uploadMessage!!.onReceiveValue(result)
            uploadMessage = null
        }
    }
    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("").format(Date())
        val imageFileName = "img_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )
    }
    /**
     * Asks for storage permission through MPermission, then opens a system chooser for any
     * openable file type. It is only used by openFileChooser, so its result reaches the single-URI
     * branch of onActivityResult.
     */
    private fun checkPermission() {
        // Multiple Permissions
        val permissionItems = ArrayList<PermissionItem>()
        permissionItems.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.select_file_msg),
                R.drawable.permission_ic_storage
            )
        )
        MPermission.create(requireActivity()).title(getString(R.string.login_permission_title))
            .permissions(permissionItems)
            .msg(getString(R.string.select_file_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                    // Closing the permission dialog finishes the whole hosting activity, not just
                    // this fragment.
                    requireActivity().finish()
                }

                override fun onFinish() {
                    val i = Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        // EXTRA_ALLOW_MULTIPLE exists only from API 18, hence the version check
                        // alongside the flag.
                        if (multipleFiles && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        }
                    }

                    startActivityForResult(
                        Intent.createChooser(i, getString(R.string.choose_file)),
                        fileChooserRequestCode
                    )
                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {

                }

            });
    }

    /**
     * Requests the base profile and reacts to every emission. Each emission with a network
     * rebuilds the WebView through initData, and without a network it shows the connection panel.
     */
    private fun loadApp() {
        mainViewModel.getBaseProfile()
        // Observers from an earlier loadApp call, such as the retry button, are removed first.
        // Without this, each retry would add another observer and one emission would call initData
        // several times.
        mainViewModel.baseProfile.removeObservers(viewLifecycleOwner)
        mainViewModel.baseProfile.observe(viewLifecycleOwner, { p ->
            baseUrl = getBaseUrlFormFullUrl(data.eventData)?:""
            if (isNetworkAvailable(requireContext())) {
                hideConnectionError()
                initData(p)
            } else {
               showConnectionError()
            }
        })
    }

    private fun hideConnectionError() {
        requireView().findViewById<View>(R.id.pv_connection_problem)?.visibility = GONE
    }

    /**
     * The panel only covers a page that had barely started. For example, an error at 45% progress
     * leaves the partly loaded page visible, while one at 5% shows the panel.
     */
    private fun showConnectionError() {
        // if webpage not load before
        if(webPageLoadPercent < 10)
            requireView().findViewById<View>(R.id.pv_connection_problem)?.visibility = VISIBLE
    }

    private fun hideWaveLoading() {
       requireView().findViewById<FrameLayout>(R.id.fl_waiting_web)?.visibility = GONE
    }

    private fun showWaveLoading() {
        requireView().findViewById<FrameLayout>(R.id.fl_waiting_web)?.visibility = VISIBLE
    }

    /**
     * Each read queries the database for all profiles on the calling thread.
     */
    private val appDetails: List<Profile>
        get() = MApp.database!!.profileDao.findAll()

    /**
     * The parameter is the whole Profile. Only its userId goes into the URL.
     */
    private fun initData(userId: Profile) {
        // A new WebView is created on every call. Clearing the container before adding it drops
        // the one from an earlier call, so only one is shown.
        content_web_view = WebView(requireActivity())
        content_web_view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        requireView().findViewById<LinearLayout>(R.id.ll_webViewContainer).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ll_webViewContainer).addView(content_web_view)
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        // Published so other code can reach the current WebView. onDestroy sets it back to null.
        AppSchema.instance.contentWebView = content_web_view
        with(content_web_view.settings){
            javaScriptEnabled = true
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            // No-cache mode together with the disabled app cache makes each load fetch from the
            // network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setAppCacheEnabled(false)
        }
        // Exposes WebJSBridge to page scripts under the global name "Android".
        content_web_view.addJavascriptInterface(WebJSBridge(),"Android")
        // Hardware layers are used from KitKat up, and software rendering below that. Lollipop and
        // up also allow mixed http/https content.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            content_web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            content_web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            content_web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        else
            content_web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        content_web_view.webViewClient = Callback()
        CookieManager.getInstance().setAcceptCookie(true)

        // isBaseUrl picks whether the load carries the header map from getuserToken. Either way
        // "{token}" in the tile URL is replaced by the user id, so with id 42, "page?t={token}"
        // loads as "page?t=42".
        if (isBaseUrl(data.eventData))
            content_web_view.loadUrl(
                data.eventData.replace("{token}", userId.userId.toString()),
                Utils.instance.getuserToken(
                    MApp.applicationContext().getMobile(),
                    MApp.dataParser.getAppKey()
                ))
          else
              content_web_view.loadUrl(
              data.eventData.replace("{token}", userId.userId.toString()))
        // The chrome client is set right after loadUrl starts. Progress and chooser callbacks
        // arrive later on the main thread.
        content_web_view.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                webPageLoadPercent = newProgress
                // The fragment view can be gone when progress arrives, so the wave is looked up
                // through the nullable view first.
                if (this@WebFragment.view?.findViewById<WaveView>(R.id.waveViewLoading) != null) {
                    requireView().findViewById<WaveView>(R.id.waveViewLoading).setProgressValue(newProgress)
                    // Above 90% the wave is finished early. For example, 95 ends it, and
                    // onPageFinished ending it again is harmless to the flow here.
                    if (newProgress > 90)
                       endWaveAnimation()
                }
            }

            // Single-file chooser entry point. It stores the callback and goes through the
            // permission dialog before opening the picker.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                uploadMessage = uploadMsg
                checkPermission()
            }

            // Builds a system chooser that offers a content picker plus, when a camera app exists
            // and a photo file can be made, a capture intent. Returning true tells WebView the
            // callback will be answered, which onActivityResult does.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {

                // Double check that we don't have any existing callbacks
                if (uploadMessageArray != null) {
                    uploadMessageArray?.onReceiveValue(null)
                }
                uploadMessageArray = filePathCallback
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // resolveActivity returns null when no camera app is installed. In that case the
                // chooser offers only the content picker.
                if (takePictureIntent?.resolveActivity(requireActivity().packageManager) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix lets onActivityResult turn the path back into a file
                        // URI with Uri.parse.
                        cameraPhotoPath = "file:" + photoFile.absolutePath
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile))
                    } else {
                        // When the file could not be created, the camera intent is dropped so that
                        // no capture runs without an output file.
                        takePictureIntent = null
                    }
                }
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "*/*"
                if (multipleFiles) {
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                var intentArray: Array<Intent>
                intentArray = if (takePictureIntent != null) {
                    arrayOf(takePictureIntent)
                } else {
                    arrayOf()
                }
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser")
                // EXTRA_INITIAL_INTENTS adds the camera option next to the content picker inside
                // one chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                startActivityForResult(chooserIntent, fileChooserRequestCode)
                return true
            }
        }
    }

    /**
     * Moves the wave to 100 and stops it. A second later it scales the wave view from 1 to 0
     * inside the waiting frame. Both steps check the view, because the delayed task can run after
     * the fragment view is destroyed.
     */
    private fun endWaveAnimation() {
        if (view?.findViewById<WaveView>(R.id.waveViewLoading) != null) {
            requireView().findViewById<WaveView>(R.id.waveViewLoading).setProgressValue(100)
            requireView().findViewById<WaveView>(R.id.waveViewLoading).endAnimation()
            requireView().findViewById<WaveView>(R.id.waveViewLoading).cancelAnimation()
        }
        Handler(Looper.getMainLooper()).postDelayed({
            if (view?.findViewById<FrameLayout>(R.id.fl_waiting_web) != null)
                requireView().findViewById<FrameLayout>(R.id.fl_waiting_web).scaleView(
                    requireView().findViewById(
                        R.id.waveViewLoading
                    ), 1F, 0F
                )
        }, 1000)
    }

    /**
     * An inner class, so it reads the fragment's data, baseUrl and loaded and calls its UI helpers
     * directly.
     */
    inner class Callback : WebViewClient() {

        /**
         * Fetches the URL with OkHttp, adding each entry of the getuserToken map as a request
         * header, and wraps the body stream for WebView. The MIME type is null, and the encoding
         * comes from the content-encoding header with "utf-8" as the default. execute() blocks the
         * calling thread. A null URL or any exception yields null.
         */
        private fun getNewResponse(url: String?): WebResourceResponse? {
            if (url == null)
                return null
            return try {
                val pair = Utils.instance.getuserToken(
                    MApp.applicationContext().getMobile(),
                    MApp.dataParser.getAppKey()
                )
                val headers = Headers.Builder().apply {
                    pair.forEach { pair ->
                        add(pair.key, pair.value)
                    }
                }.build()
                val httpClient = OkHttpClient()
                val request = Request.Builder().url(url).headers(headers).build()
                val response = httpClient.newCall(request).execute()
                WebResourceResponse(
                    null,
                    response.header("content-encoding", "utf-8"),
                    response.body?.byteStream()
                )
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Legacy error callback. It shows the panel only when the failing URL equals the raw tile
         * URL, compared before "{token}" is replaced.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            if (failingUrl == data.eventData)
                showConnectionError()
        }

        /**
         * URLs with these keywords are stopped instead of opened, and onPageFinished checks the
         * same keywords to turn them into app actions. The checks run on the lowercased URL except
         * "openForum", so "OpenExam" matches while "openforum" does not.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            when {
                url!!.lowercase(Locale.getDefault()).contains("getfile") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("openexam") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("openpractice") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("feedback") -> view!!.stopLoading()
                url.contains("openForum") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("simple") -> view!!.stopLoading()
                else -> super.onLoadResource(view, url)
            }
            loaded = false
        }

        /**
         * Applies the same keyword stop to sub-resource loads, so a matching resource also halts
         * the page load.
         */
        override fun onLoadResource(view: WebView?, url: String?) {
            when {
                url!!.lowercase(Locale.getDefault()).contains("getfile") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("openexam") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("openpractice") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("feedback") -> view!!.stopLoading()
                url.contains("openForum") -> view!!.stopLoading()
                url.lowercase(Locale.getDefault()).contains("simple") -> view!!.stopLoading()
                else -> super.onLoadResource(view, url)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
          if (!isAdded) return // the user has left the screen before the page ended
          try {

              // Reads the cookies stored for baseUrl and, on API 21 and up, clears all cookies
              // before writing the pairs back one by one. For example, "a=1; b=2" becomes
              // setCookie(baseUrl, "a=1") and setCookie(baseUrl, " b=2").
              val cookieManager = CookieManager.getInstance()
              val cookies = cookieManager.getCookie(baseUrl)

              if (cookies != null) {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      cookieManager.removeAllCookies(null)
                  }

                  if (cookies.contains(";")) {
                      for (cookie in cookies.split(";")) {
                          cookieManager.setCookie(baseUrl, cookie)
                      }
                  }
                  else
                      cookieManager.setCookie(baseUrl, cookies)

              }

              loaded = true
              endWaveAnimation()
              // File link: the URL is turned into a download target, and a storage permission
              // request decides what to open.
              if (url!!.lowercase(Locale.getDefault()).contains("getfile") && loaded) {
                  val fullUrl: String
                  if (!url.contains("http") && !url.contains("www")) {
                      fullUrl = ApiService.baseUrl + url
                  } else
                      fullUrl = url.replace("getfile=", "")

                  val inputUrl = Uri.parse(url)

                  // The "file" query parameter, when present, takes priority. It replaces
                  // inputImgUrl, and the type is recomputed from its last split part.
                  val shareDrUrl = inputUrl.getQueryParameter("file") ?: ""
                  var inputImgUrl = ""
                  val input = TileAdapterModel()
                  input.eventData = fullUrl
                  val path = fullUrl.split(*charArrayOf()).toTypedArray()
                  inputImgUrl = path[url.split(*charArrayOf()).toTypedArray().size - 1]
                  var strType: String
                  val fileName = inputImgUrl.split(*charArrayOf()).toTypedArray()[1]
                  strType = fileName.lowercase(Locale.getDefault())
                  if (shareDrUrl.isNotEmpty()) {
                      inputImgUrl = shareDrUrl
                      val type = shareDrUrl.split(*charArrayOf()).toTypedArray()
                      strType = type.get(type.size - 1).lowercase(Locale.getDefault())

                  }
                  val model = TileAdapterModel()
                  val itemType = strType.lowercase(Locale.getDefault())
                  input.eventData = inputImgUrl
                  val permissionItems = ArrayList<PermissionItem>()
                  permissionItems.add(
                      PermissionItem(
                          Manifest.permission.WRITE_EXTERNAL_STORAGE,
                          MApp.applicationContext().getString(R.string.downloaded_msg),
                          R.drawable.permission_ic_storage
                      )
                  )
                  // The application context is used here rather than the activity, and closing or
                  // denying this dialog does nothing.
                  MPermission.create(MApp.applicationContext())
                      .title(
                          MApp.applicationContext().getString(R.string.login_permission_title)
                      )
                      .permissions(permissionItems)
                      .msg(
                          MApp.applicationContext().getString(R.string.select_file_permission_msg)
                      )
                      .animStyle(R.style.PermissionAnimFade)
                      .checkMutiPermission(object : PermissionCallback {
                          override fun onClose() {
                          }

                          // Picks the handler by itemType. "pdf" goes to the download permission
                          // check, and types containing jpg, png or gif open the download dialog
                          // as "Image". Types containing ".epub" use EPUB_EXTENSION, and anything
                          // else opens the dialog with an empty type.
                          override fun onFinish() {
                              if (itemType == "pdf")
                                  MApp.applicationContext()
                                      .checkFileDownloadPermissionFromUrl(
                                          input,
                                          itemType
                                      )
                              else if (itemType == "")
                                  EventBus.getDefault().post(
                                      Event(
                                          AUDIO_FROM_WEBVIEW, TileAdapterModel().apply {
                                              eventData = model.eventData
                                              serverId = this@WebFragment.data.serverId
                                              share = getFullUrl(inputImgUrl)
                                          }
                                      )
                                  )
                              else if (itemType == "")
                                  EventBus.getDefault().post(
                                      Event(
                                          VIDEO_FROM_WEBVIEW, TileAdapterModel().apply {
                                              eventData = input.eventData
                                              serverId = this@WebFragment.data.serverId
                                              share = getFullUrl(inputImgUrl)
                                          }
                                      )
                                  )
                              else if (itemType.contains("jpg") || itemType.contains("png") || itemType.contains(
                                      "gif"
                                  )
                              )
                                  MApp.applicationContext().showDownloadDialog(
                                      inputImgUrl,
                                      inputImgUrl,
                                      "Image",
                                      input,
                                      itemType
                                  )
                              else if (itemType.contains(".epub"))
                                  MApp.applicationContext().showDownloadDialog(
                                      inputImgUrl,
                                      inputImgUrl,
                                      EPUB_EXTENSION,
                                      input,
                                      itemType
                                  )
                              else
                                  MApp.applicationContext().showDownloadDialog(
                                      inputImgUrl,
                                      inputImgUrl,
                                      "",
                                      input,
                                      itemType
                                  )
                          }

                          override fun onDeny(permission: String, position: Int) {
                          }

                          override fun onGuarantee(permission: String, position: Int) {

                          }
                      })
              } else if (url.lowercase(Locale.getDefault()).contains("openexam") && loaded) {
                  val inputUrl = Uri.parse(url)

                  // A present parameter gives a String, and a missing one gives the Int 0. Because
                  // a String never equals 0, only a missing examId reaches the toast. "examId=0"
                  // still posts a Question event with eventData "0".
                  val examId = inputUrl.getQueryParameter("examId") ?: 0
                  val api = inputUrl.getQueryParameter("api") ?: 0
                  val query = inputUrl.query ?: ""
                  // The event's extra payload is a JSON string with the id, the api parameter and
                  // the full raw query, for the screen that handles the event.
                  val inputEventData = JsonObject().apply {
                      addProperty("examId", "$examId".toString())
                      addProperty("api", "$api".toString())
                      addProperty("queryParams", query)
                  }
                  if (examId != 0)
                      EventBus.getDefault().post(
                          Event(
                              "Question",
                              TileAdapterModel().apply {
                                  eventData =
                                      examId.toString()
                              },
                              inputEventData.toString()
                          )
                      )
                  else Toast.makeText(
                      requireActivity(),
                      getString(R.string.exam_not_execute),
                      Toast.LENGTH_LONG
                  ).show()
              } else if (url.lowercase(Locale.getDefault()).contains("openpractice") && loaded) {
                  val inputUrl = Uri.parse(url)

                  // Same rule as the exam branch: only a missing examId shows the toast. Here a
                  // missing api becomes "" rather than 0.
                  val examId = inputUrl.getQueryParameter("examId") ?: 0
                  val api = inputUrl.getQueryParameter("api") ?: ""
                  val querty = inputUrl.query ?: ""
                  val inputEventData = JsonObject().apply {
                      addProperty("examId", "$examId".toString())
                      addProperty("api", api)
                      addProperty("queryParams", querty)
                  }

                  if (examId != 0)
                      EventBus.getDefault().post(
                          Event(
                              "Practice",
                              TileAdapterModel().apply {
                                  eventData =
                                      examId.toString()
                              },
                              inputEventData.toString()
                          )
                      )
                  else Toast.makeText(
                      requireActivity(),
                      getString(R.string.exam_not_execute),
                      Toast.LENGTH_LONG
                  ).show()
              } else if (url.lowercase(Locale.getDefault()).contains("feedback")) {
                  val inputUrl = Uri.parse(url)
                  val api = inputUrl.getQueryParameter("api") ?: ""
                  val querty = inputUrl.query ?: ""
                  val inputEventData = JsonObject().apply {
                      addProperty("api", api)
                      addProperty("queryParams", querty)
                  }

                  val model = TileAdapterModel()
                  EventBus.getDefault()
                      .post(Event("Feedback", model, inputEventData.toString()))
              } else if (url.contains("openForum")) {
                  val inputUrl = Uri.parse(url)
                  // forumId defaults to 0, and the event is posted even then, with eventData "0".
                  val forumId = inputUrl.getQueryParameter("forumId") ?: 0
                  val api = inputUrl.getQueryParameter("api") ?: ""
                  val querty = inputUrl.query ?: ""
                  val inputEventData = JsonObject().apply {
                      addProperty("forumId", "$forumId".toString())
                      addProperty("api", api)
                      addProperty("queryParams", querty)
                  }

                  EventBus.getDefault().post(
                      Event(
                          "Forum",
                          TileAdapterModel().apply { eventData = forumId.toString() },
                          inputEventData.toString()
                      )
                  )
              } else if (url.lowercase(Locale.getDefault()).contains("simple")) {
                  val inputUrl = Uri.parse(url)

                  // tileId defaults to "0". A non-numeric value makes toInt throw
                  // NumberFormatException, which the catch below turns into showConnectionError.
                  val mEventId = inputUrl.getQueryParameter("tileId") ?: "0"
                  val querty = inputUrl.query ?: ""
                  // The raw query is stored through setQueryParamsAtTemplateResult before the
                  // Simple event is posted.
                  setQueryParamsAtTemplateResult(querty)
                  val model = TileAdapterModel()
                  model.serverId = mEventId.toInt()
                  model.event = "Simple"
                  model.eventData = mEventId
                  EventBus.getDefault().post(Event("Simple", model))
              }
          } catch (e: Exception)
          {
              // A missing app for an intent gets a message dialog. Any other failure in the block,
              // such as a parse error, shows the connection panel, which only appears below 10%
              // progress.
              if (e is ActivityNotFoundException) {
                  showMessage(
                      requireContext(),
                      "",
                      "برنامه مناسبی برای باز کردن این نوع فایل، بروی دستگاه پیدا نشد.",
                      getString(R.string.yes),
                      null
                  )
              }
          else {
                  showConnectionError()
              }
          }

            if (url!!.contains("")) {

                try {
                    val tmp = url.split(*charArrayOf())[1]
                    mainViewModel.pageId = tmp
                } catch (e: Exception) {
                    // Any failure while taking the second split part, such as too few parts, falls
                    // back to page id "0".
                    mainViewModel.pageId = "0"
                }

                // Starts MainActivity with a plain intent. The page id travels through the shared
                // main view model, not through intent extras.
                val intent = Intent(MApp.applicationContext(), MainActivity::class.java)

                startActivity(intent)
            }

            super.onPageFinished(view, url)
        }


        /**
         * API 23 error callback. It fires for any failing request, including sub-resources, but
         * the panel still shows only while progress is below 10.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            showConnectionError()
            super.onReceivedError(view, request, error)
        }

        /**
         * Only an HTTP error on the raw tile URL shows the panel. Errors on other resources are
         * passed to super.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                if (request!!.url.toString() == data.eventData)
                    showConnectionError()

            super.onReceivedHttpError(view, request, errorResponse)
        }

        /**
         * The base implementation cancels the load on an SSL error. The connection panel is shown
         * first, which only has an effect below 10% progress.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            showConnectionError()
            super.onReceivedSslError(view, handler, error)
        }
    }


    /**
     * Toggles between sensor landscape and sensor portrait, and posts a LoadAppEvent that hides or
     * shows the app header. The flag flips afterwards, so the next call reverses the change.
     */
    private fun rotateScreen() {
        if (!landScapeOrientation) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            EventBus.getDefault().post(LoadAppEvent("HIDE_HEADER_FULL_SCREEN"))
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            EventBus.getDefault().post(LoadAppEvent("SHOW_HEADER"))
        }
        landScapeOrientation = !landScapeOrientation
    }

    /**
     * EventBus delivers WebViewEvent here on the main thread, but only between onStart's register
     * and onStop's unregister.
     */
    @SuppressLint("NewApi")
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(Exception::class)
    fun sendHeaderInfo(webView: WebViewEvent) {
        when (webView.message) {
            "WEB_VIEW_ROTATE" -> {
                rotateScreen()
            }
            "SEND_HEADERS_INFO_TO_JS" -> {
                // Builds the token from the app key and mobile number, then calls the page
                // function setHeaders. The token and device id are quoted as JS strings, while
                // appId is inserted bare, so it must be a valid JS literal.
                val token = Utils.instance.encrypt(
                    MApp.dataParser.getAppKey(),
                    MApp.applicationContext().getMobile()
                )
                val deviceID = Utils.instance.deviceID
                val appID = AppSchema.instance.appId
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    content_web_view.loadUrl("javascript:setHeaders('${token}','${deviceID}',${appID});")
                else
                    content_web_view.loadUrl("javascript:setHeaders('${token}','${deviceID}',${appID});")
            }
        }
    }

    /**
     * Registers for WebViewEvent and restores landscape plus the hidden header when the fragment
     * was rotated before it stopped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this@WebFragment)
        if (landScapeOrientation){
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            EventBus.getDefault().post(LoadAppEvent("HIDE_HEADER_FULL_SCREEN"))
        }
    }

    /**
     * Unregisters first, then resets the header and portrait orientation for the screens that
     * follow. landScapeOrientation is kept, so onStart can restore the rotation.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this@WebFragment)
        EventBus.getDefault().post(LoadAppEvent("SHOW_HEADER"))
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        super.onStop()
    }

    companion object {
        /**
         * Wraps the tile in the arguments under "data", the key the data property reads. The tile
         * must be Serializable.
         */
        fun newInstance(instance: TileAdapterModel): WebFragment {
            val args = Bundle()
            args.putSerializable("data", instance)
            val fragment = WebFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Clears the shared AppSchema reference, so it does not keep pointing at this destroyed
     * fragment's WebView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (AppSchema.instance.contentWebView != null) {
            AppSchema.instance.contentWebView = null
        }
    }

}
