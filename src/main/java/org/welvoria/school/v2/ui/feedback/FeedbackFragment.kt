/*
 * Runs a feedback screen where the user writes a comment, optionally records voice and attaches up
 * to maximumUploadFileCount files, then submits everything to the server. Submission has two
 * stages. First the comment and tile id are posted, either to the fixed endpoint or to the
 * companion's apiAddress when that is non-empty. A successful reply carries an identifier.
 * Attachments are then uploaded one at a time under that identifier through a recursive chain:
 * uploadFilesProcess, upload, removeFromUploadList, and back to uploadFilesProcess. The chain ends
 * by dismissing the waiting dialog and sending a "Back" event. The companion's static fields are
 * set by newInstance and read by every instance.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.v2.ui.feedback

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.devlomi.record_view.OnRecordClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.zhihu.matisse.Matisse

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getFileName
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getParamsMapFromQueryString
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.controller.myclasses.UploadRequestBody
import org.welvoria.school.controller.utils.FilePathUtil
import org.welvoria.school.databinding.FragmentFeedbackBinding
import org.welvoria.school.model.Status
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.VoiceRecorder.Voice
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem
import org.welvoria.school.v2.data.repository.FeedbackRepository
import org.welvoria.school.v2.utils.hide
import org.welvoria.school.v2.utils.show

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements UploadRequestBody.UploadCallback so the request bodies built for attachments can push
 * upload percentages into onProgressUpdate.
 */
class FeedbackFragment : BaseFragment(), UploadRequestBody.UploadCallback {

    /**
     * Assigned in onCreateView; any method that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: FragmentFeedbackBinding
    lateinit var viewModel: FeedbackViewModel
    lateinit var voice: Voice
    /**
     * Assigned only by showWaitingDialog, which the send callbacks call before starting the upload
     * chain. The upload callbacks dismiss this instance.
     */
    private lateinit var waitingDialog: DialogPlus
    /**
     * The label inside the waiting dialog that uploadFilesProcess rewrites before each file. It is
     * initialised together with waitingDialog.
     */
    private lateinit var tvDialogMessage: TextView
    /**
     * Progress bar inside the waiting dialog. onProgressUpdate writes to it, so a progress
     * callback arriving before showWaitingDialog has run would hit an uninitialised property.
     */
    private lateinit var progressBar: ProgressBar
    private val photoPaths = arrayListOf<Uri>()
    /**
     * Kept in step with fileListPath: every add and remove in this class touches both lists at the
     * same index, and the adapter callback relies on that pairing.
     */
    val filesPaths = arrayListOf<Uri>()
    /**
     * The upload queue. The size limit is checked against it, and the chain always uploads and
     * then removes index 0.
     */
    val fileListPath = arrayListOf<Uri>()
    /**
     * One-based number of the file currently being uploaded. It is incremented after each
     * successful upload and shown in the dialog text.
     */
    private var currentUploadingFile = 1
    /**
     * Snapshot of the queue size taken when the upload chain starts, so the dialog can show the
     * total while the queue shrinks.
     */
    private var uploadListCount = 0
    /**
     * Upper bound on queued attachments that onActivityResult enforces, and the number quoted in
     * showMaximumLimitMsg.
     */
    var maximumUploadFileCount = 5

    /**
     * Shows a short toast that embeds the current maximumUploadFileCount value in the message.
     */
    internal fun showMaximumLimitMsg() {
        Toast.makeText(
            requireActivity(),
            "امکان ارسال بیشتر از $maximumUploadFileCount فایل را ندارید. ",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Delete callback from the list. It removes the same index from both path lists and from the
     * view model's file list. Any exception, such as an index that is out of range, is swallowed
     * silently.
     */
    private val adapter =
        FilesAdapter { file: File, i: Int ->
            try {

                fileListPath.removeAt(i)
                filesPaths.removeAt(i)
                viewModel.removeFile(file, i)
            } catch (e: Exception) {

            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view model is built directly through the factory with the application context and a
        // repository on MApp.pgDatabase. The !! throws if that database has not been set.
        val appContext = MApp.applicationContext() as Application
        val repo = FeedbackRepository(MApp.pgDatabase!!)


        viewModel = BaseViewModelFactory(appContext, repo).create(FeedbackViewModel::class.java)

        // The binding inflates without attaching to the container; the framework attaches the
        // returned root.
        mBinding = FragmentFeedbackBinding.inflate(inflater, container, false)

        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads a colour for the save button. fetchElement runs on the IO dispatcher and its
        // result is applied back on the main dispatcher. GlobalScope is not tied to the view
        // lifecycle, so the view captured here is still used if the fragment is gone by then.
        GlobalScope.launch(Dispatchers.Main) {
            var color: String? = null
            withContext(Dispatchers.IO) {
                color = fetchElement()
            }

            // the save button takes the loaded color unless it is transparent or not a hex value
            val element = color
            if (!element.isNullOrEmpty() && !element.contains("trans")) {
                if (element.startsWith("#")) {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException for other text, even when it starts with #.
                    view.findViewById<Button>(R.id.btnSave)
                        .setBackgroundColor(Color.parseColor(element))
                }
            }

        }

        // The tile comes from the arguments written by newInstance. Both send methods later
        // dereference viewModel.tile with !!, so a missing tile argument fails at submit time.
        viewModel.tile = arguments?.getSerializable("tile") as? TileAdapterModel

        mBinding.recyclerView.adapter = adapter

        val allowPhoto = viewModel.allowSendPhoto

        // The attach button is enabled if any of photo, video or file sending is allowed; voice
        // has its own flag.
        mBinding.attachEnable = allowPhoto || viewModel.allowSendVideo || viewModel.allowSendFile
        mBinding.voiceEnable = viewModel.allowSendVoice

        mBinding.btnRecord.setRecordView(mBinding.recordView)
        // Recording starts out enabled only when RECORD_AUDIO is already granted. Otherwise a
        // click on the record button goes through checkMicPermission, and the button is switched
        // on later in checkStorageForMic.
        mBinding.btnRecord.isListenForRecord = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

        mBinding.btnRecord.setOnRecordClickListener(object : OnRecordClickListener {
            override fun onClick(v: View?) {
                checkMicPermission()
            }
        })

        voice = Voice(requireContext())
        // The Voice helper must be created before the record listener is attached, since the
        // listener is given this fragment.
        mBinding.recordView.setOnRecordListener(recordListener(mBinding, this))

        mBinding.btnAttach.setOnClickListener {
            checkStoragePermission()
        }

        // The save click is handled by saveListener with the binding and this fragment.
        mBinding.btnSave.setOnClickListener(saveListener(mBinding, this))

        subscribe()
    }

    private fun subscribe() {
        // Mirrors the view model's file list into the adapter and toggles the empty placeholder.
        // Both a null and an empty list show the placeholder.
        viewModel.files.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
            if (it.isNullOrEmpty())
                mBinding.emptyView.show()
            else
                mBinding.emptyView.hide()
        })
    }

    /**
     * Entry point for submitting. Without network it only shows the internet error message.
     * Otherwise it shows the full-screen loading view and picks the endpoint.
     */
    internal fun sendFeedBackRequest() {

        if (requireContext().isNetworkAvailable()) {

            requireView().findViewById<View>(R.id.loadingView).visibility = View.VISIBLE
            val url = apiAddress
            // A non-empty apiAddress, set by newInstance from the JSON "api" field, selects the
            // dynamic-URL endpoint; an empty one uses the fixed endpoint.
            if (url.isNotEmpty()) {
                sendFeedbackDynamicUri()
            } else
                sendFeedback()

        } else {

            requireActivity().showMessage(
                null,
                getString(R.string.internet_error),
                getString(R.string.yes), null, null
            )
        }
    }

    /**
     * Posts the comment to the URL in apiAddress. It builds three text/plain parts: the comment
     * text, the tile's serverId, and the raw queryString from the companion. The callback then
     * either starts the attachment uploads or navigates back.
     */
    private fun sendFeedbackDynamicUri() {

        // MediaType.parse returns null for a malformed type; each part is built only when its type
        // parsed, and the !! at the call site would throw otherwise.
        val comment = MediaType.parse("text/plain")
        val tileId = MediaType.parse("text/plain")
        val queryParamsNew = MediaType.parse("text/plain")

        val edtComment = requireView().findViewById<TextInputEditText>(R.id.textInputComment)

        val userToken = comment?.let {
            RequestBody.create(
                it,
                edtComment.text.toString()
            )
        }
        val tileServerId =
            tileId?.let { RequestBody.create(it, viewModel.tile!!.serverId.toString()) }
        val queryParams =
            queryParamsNew?.let {
                RequestBody.create(
                    it,
                    queryString
                )
            }

        // The first argument is the request URL. The second is a user token derived by Utils from
        // the stored mobile number and the app key.
        ApiService.apiInterface.sendFeedBackDynamicUrl(
            apiAddress, Utils.instance.getuserToken(
                requireContext().getMobile(),
                MApp.dataParser.getAppKey()
            ), userToken!!, tileServerId!!, queryParams!!
        ).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (!isAdded) return // the user has left the screen
                    // A missing or unparsable body falls back to an empty Status, so the failure
                    // branch below still gets a Status to read msg from.
                    val status: Status = response.body()?.getStatus() ?: Status()
                    // Success needs both an HTTP 2xx response and result of at least 1. The result
                    // value doubles as the identifier under which the attachments are uploaded.
                    if (response.isSuccessful && status.result!! >= 1) {
                        val identifier = status.result!!

                        // With attachments queued, the loading view is swapped for the
                        // non-cancelable waiting dialog. The dialog is created before
                        // uploadFilesProcess because that method writes to tvDialogMessage.
                        if (fileListPath.size > 0) {

                            uploadListCount = fileListPath.size

                            showWaitingDialog(
                                context = requireActivity(),
                                content = "ارسال فایل $currentUploadingFile" + "" + "$uploadListCount"
                            )

                            uploadFilesProcess(identifier.toString())

                            requireView().findViewById<View>(R.id.loadingView).visibility =
                                View.GONE
                        } else {

                            Toast.makeText(requireActivity(), status.msg!!, Toast.LENGTH_SHORT)
                                .show()
                            // With nothing to upload, a synthetic tile whose event is "Back" is
                            // passed to eventClick to leave the screen after the server's message
                            // is shown.
                            val tile = TileAdapterModel()
                            tile.event = "Back"
                            eventClick(tile, mainViewModel)
                            requireView().findViewById<View>(R.id.loadingView).visibility =
                                View.GONE
                        }

                    } else {
                        // The server's message is preferred. An empty or null msg falls back to
                        // the generic submit_failed string.
                        var msg = status.msg
                        if (msg.isNullOrEmpty())
                            msg = getString(R.string.submit_failed)
                        requireActivity().showMessage(
                            null,
                            msg,
                            getString(R.string.yes), null, null
                        )
                        requireView().findViewById<View>(R.id.loadingView).visibility = View.GONE
                    }
                }

                // Network or conversion failure: the loading view is hidden and the generic
                // failure message is shown, unless the fragment is already detached.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (!isAdded) return
                    requireView().findViewById<View>(R.id.loadingView).visibility = View.GONE
                    requireActivity().showMessage(
                        null,
                        getString(R.string.submit_failed),
                        getString(R.string.yes), null, null
                    )
                }

            }
        )
    }

    /**
     * Same flow as sendFeedbackDynamicUri but against the fixed sendFeedBack endpoint, and without
     * the queryString part.
     */
    private fun sendFeedback() {

        val comment = MediaType.parse("text/plain")
        val tileId = MediaType.parse("text/plain")

        val edtComment = requireView().findViewById<TextInputEditText>(R.id.textInputComment)

        val userToken = comment?.let {
            RequestBody.create(
                it,
                edtComment.text.toString()
            )
        }
        val tileServerId =
            tileId?.let { RequestBody.create(it, viewModel.tile!!.serverId.toString()) }


        // The user token comes first, then the comment part and the tile id part.
        ApiService.apiInterface.sendFeedBack(
            Utils.instance.getuserToken(
                requireContext().getMobile(),
                MApp.dataParser.getAppKey()
            ), userToken!!, tileServerId!!
        ).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (!isAdded) return // the user has left the screen
                    val status: Status = response.body()?.getStatus() ?: Status()
                    if (response.isSuccessful && status.result!! >= 1) {
                        val identifier = status.result!!

                        // Starts the upload chain exactly as the dynamic branch does.
                        if (fileListPath.size > 0) {

                            uploadListCount = fileListPath.size

                            showWaitingDialog(
                                context = requireActivity(),
                                content = "ارسال فایل $currentUploadingFile" + "" + "$uploadListCount"
                            )

                            uploadFilesProcess(identifier.toString())

                            requireView().findViewById<View>(R.id.loadingView).visibility =
                                View.GONE
                        } else {

                            Toast.makeText(requireActivity(), status.msg!!, Toast.LENGTH_SHORT)
                                .show()
                            val tile = TileAdapterModel()
                            tile.event = "Back"
                            eventClick(tile, mainViewModel)
                            requireView().findViewById<View>(R.id.loadingView).visibility =
                                View.GONE
                        }

                    } else {
                        var msg = status.msg
                        if (msg.isNullOrEmpty())
                            msg = getString(R.string.submit_failed)
                        requireActivity().showMessage(
                            null,
                            msg,
                            getString(R.string.yes), null, null
                        )
                        requireView().findViewById<View>(R.id.loadingView).visibility = View.GONE
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (!isAdded) return
                    requireView().findViewById<View>(R.id.loadingView).visibility = View.GONE
                    requireActivity().showMessage(
                        null,
                        getString(R.string.submit_failed),
                        getString(R.string.yes), null, null
                    )
                }

            }
        )
    }

    /**
     * One step of the upload chain. While the queue has items it refreshes the dialog text and
     * uploads the head. The endpoint is chosen by the same apiAddress rule as the first request.
     * With an empty queue it dismisses the dialog, toasts msg (the last upload's server message)
     * and sends "Back". Example with three files: uploadListCount is 3, and currentUploadingFile
     * reads 1, 2, 3. After the third success it becomes 4 and the queue is empty, so the else
     * branch ends the chain.
     */
    private fun uploadFilesProcess(identifier: String, msg: String = "") {
        if (fileListPath.size > 0) {

            var textMsg = "ارسال فایل $currentUploadingFile" + "" + "$uploadListCount"
            tvDialogMessage.text = textMsg

            val url = apiAddress
            if (url.isNotEmpty())
                uploadFileDynamicUrl(identifier, fileListPath[0])
            else
                uploadFile(identifier, fileListPath[0])

        } else {
            // The default empty msg only applies if this is reached without a prior upload. The
            // send callbacks only enter this method with a non-empty queue.
            waitingDialog.dismiss()
            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
            val tile = TileAdapterModel()
            tile.event = "Back"
            eventClick(tile, mainViewModel)
        }
    }

    /**
     * Maps a display name to a file directly inside the app cache directory. Only the last path
     * segment of the name is kept, so "a/b/report.pdf" becomes cacheDir/report.pdf. A name such as
     * ".." resolves above the cache directory and fails the require with IllegalArgumentException.
     * A null name is treated as empty.
     */
    private fun cacheFileFor(name: String?): File {
        val cacheDir = MApp.applicationContext().cacheDir.canonicalFile
        val file = File(cacheDir, File(name.orEmpty()).name)
        require(file.canonicalFile.parentFile == cacheDir) { "Invalid file name" }
        return file
    }

    /**
     * Copies the content URI into the cache, works out an upload file name, and posts it as
     * multipart "file" together with the feedback identifier to apiAddress. A successful reply
     * drops the head of the queue and recurses into uploadFilesProcess.
     */
    private fun uploadFileDynamicUrl(identifier: String, fileUri: Uri) {

        var parcelFileDescriptor: ParcelFileDescriptor?
        var file: File
        var fileName: String
        try {
            parcelFileDescriptor =
                requireContext().contentResolver.openFileDescriptor(fileUri, "r")
            // A null descriptor returns without any callback, so the waiting dialog stays open and
            // the chain stops.
            if (parcelFileDescriptor == null)
                return
            val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
            val inputStream = FileInputStream(fileDescriptor)
            val mimeType = requireActivity().contentResolver.getType(fileUri)
            // The cache copy is named after the content resolver's display name. An
            // IllegalArgumentException from cacheFileFor lands in the catch below.
            file = cacheFileFor(
                requireActivity().contentResolver.getFileName(fileUri)
            )

            val outputStream = FileOutputStream(file)
            inputStream.copyTo(outputStream)

            // The extension is derived from the MIME type and appended only if the name does not
            // already contain it. For example, "report" with application/pdf becomes "report.pdf",
            // while "report.pdf" is left unchanged. contains is a substring test, so a name merely
            // containing "pdf" elsewhere also stays unchanged.
            val extension: String? = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            fileName = file.name
            if (extension != null && !fileName.contains(extension)) {
                fileName = "$fileName.$extension"
            }

        } catch (e: Exception) {
            // On any failure while copying, the URI's own path is used as the file, and its last
            // segment becomes the name.
            file = File(fileUri.path)
            fileName = file.name
        }

        // The body streams the file and reports percentages to this fragment through
        // UploadRequestBody.UploadCallback.
        val body = UploadRequestBody(file, "multipart/form-data", this)

        apiAddress = apiAddress.split(*charArrayOf())[0]

        // The file name is URL-encoded as UTF-8 before it goes into the Content-Disposition, so
        // spaces arrive as + and non-ASCII characters as %XX sequences.
        ApiService.apiInterface.uploadFileDynamicUrl(
            apiAddress,
            Utils.instance.getuserToken(
                requireContext().getMobile(),
                MApp.dataParser.getAppKey()
            ),
            MultipartBody.Part.createFormData(
                "file", URLEncoder.encode(fileName, "utf-8"), body
            ),

            RequestBody.create(
                MediaType.parse("text/plain"),
                identifier
            )
        ).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // The !! on the body throws when the response has no body; the catch below
                    // turns that into a dismissed dialog and the retry message.
                    val status: Status = response.body()!!.getStatus()
                    if (response.isSuccessful && status.result!! >= 1) {
                        Log.d("UploadProcess", "100!!")
                        // Order matters: the uploaded head is removed first, so the recursive call
                        // sees the next file at index 0.
                        removeFromUploadList()
                        currentUploadingFile += 1
                        uploadFilesProcess(identifier, status.msg!!)
                    } else {
                        // A rejected upload only closes the dialog. Files not yet uploaded stay in
                        // both lists and in the visible list.
                        waitingDialog.dismiss()
                    }
                } catch (ex: Exception) {
                    // The retry message is shown on the context because the upload cannot
                    // continue.
                    waitingDialog.dismiss()
                    requireContext().showMessage(
                        null,
                        "ارسال فایل های ضمیمه ناتمام ماند لطفا مجدد سعی کنید.",
                        getString(R.string.yes), null, null
                    )
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                waitingDialog.dismiss()
                requireContext().showMessage(
                    null,
                    "ارسال فایل های ضمیمه ناتمام ماند لطفا مجدد سعی کنید.",
                    getString(R.string.yes), null, null
                )
                Log.d("UploadProcess", "unsuccessful!!")
            }

        })

    }

    /**
     * Same copy, naming and chaining logic as uploadFileDynamicUrl, but posted to the fixed
     * uploadFile endpoint.
     */
    private fun uploadFile(identifier: String, fileUri: Uri) {

        var parcelFileDescriptor: ParcelFileDescriptor?
        var file: File
        var fileName: String

        try {
            parcelFileDescriptor =
                requireContext().contentResolver.openFileDescriptor(fileUri, "r")
            if (parcelFileDescriptor == null)
                return
            val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
            val inputStream = FileInputStream(fileDescriptor)
            val mimeType = requireActivity().contentResolver.getType(fileUri)
            file = cacheFileFor(
                requireActivity().contentResolver.getFileName(fileUri)
            )

            val outputStream = FileOutputStream(file)
            inputStream.copyTo(outputStream)

            val extension: String? = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            fileName = file.name
            if (extension != null && !fileName.contains(extension)) {
                fileName = "$fileName.$extension"
            }

        } catch (e: Exception) {
            file = File(fileUri.path)
            fileName = file.name
        }

        val body = UploadRequestBody(file, "multipart/form-data", this)

        apiAddress = apiAddress.split(*charArrayOf())[0]

        // The fixed endpoint takes the user token, the multipart file and the identifier part,
        // with no URL argument.
        ApiService.apiInterface.uploadFile(
            Utils.instance.getuserToken(
                requireContext().getMobile(),
                MApp.dataParser.getAppKey()
            ),
            MultipartBody.Part.createFormData(
                "file", URLEncoder.encode(fileName, "utf-8"), body
            ),

            RequestBody.create(
                MediaType.parse("text/plain"),
                identifier
            )
        ).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    // Success test and recursion mirror the dynamic-URL variant.
                    val status: Status = response.body()!!.getStatus()
                    if (response.isSuccessful && status.result!! >= 1) {
                        Log.d("UploadProcess", "100!!")
                        removeFromUploadList()
                        currentUploadingFile += 1
                        uploadFilesProcess(identifier, status.msg!!)
                    } else {
                        waitingDialog.dismiss()
                    }
                } catch (ex: Exception) {
                    waitingDialog.dismiss()
                    requireContext().showMessage(
                        null,
                        "ارسال فایل های ضمیمه ناتمام ماند لطفا مجدد سعی کنید.",
                        getString(R.string.yes), null, null
                    )
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                waitingDialog.dismiss()
                requireContext().showMessage(
                    null,
                    "ارسال فایل های ضمیمه ناتمام ماند لطفا مجدد سعی کنید.",
                    getString(R.string.yes), null, null
                )
                Log.d("UploadProcess", "unsuccessful!!")
            }

        })

    }

    /**
     * Pops the just-uploaded head from both path lists and from the view model, keeping all three
     * aligned at index 0. Exceptions, such as an empty list, are swallowed.
     */
    private fun removeFromUploadList() {
        try {
            val path = fileListPath[0].path
            val file = File(path)
            fileListPath.removeAt(0)
            filesPaths.removeAt(0)
            viewModel.removeFile(file, 0)
        } catch (e: Exception) {
        }
    }

    /**
     * Called by UploadRequestBody with the current percentage of the file in flight.
     */
    override fun onProgressUpdate(percentage: Int) {
        progressBar.progress = percentage

    }

    /**
     * Handles results from the pickers. Only RESULT_OK with non-null data is processed. Selected
     * items are appended to both path lists until the queue reaches maximumUploadFileCount; items
     * beyond the limit are dropped without a message. Example: with 3 queued and a limit of 5,
     * picking 4 adds only the first 2.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                PICK_PHOTOS, PICK_VIDEOS -> {

                    val photoList = ArrayList<File>()
                    val mSelected: List<String> = Matisse.obtainPathResult(data)
                    mSelected.forEach { filePath ->

                        if (fileListPath.size < maximumUploadFileCount) {

                            val takePhotoFile = File(filePath)

                            photoList.add(takePhotoFile)
                            fileListPath.add(Uri.fromFile(File(filePath)))
                            filesPaths.add(Uri.fromFile(File(filePath)))
                        }
                    }
                    // Only the accepted files are posted to the view model, which feeds the
                    // observer in subscribe.
                    viewModel.postFiles(photoList)

                }
                PICK_FILES -> {

                    val fileList = ArrayList<File>()
                    // Multiple selection arrives in clipData. A single pick has no clipData and
                    // uses data.data instead, whose !! throws if that is also null.
                    data.clipData?.let {
                        for (i in 0 until it.itemCount) {
                            val item = it.getItemAt(i)
                            FilePathUtil.getPath(requireContext(), item.uri)
                            // The limit is checked per item, so a multi-selection is cut off once
                            // the queue is full.
                            if (fileListPath.size < maximumUploadFileCount) {

                                fileList.add(File(item.uri.path))
                                fileListPath.add(item.uri)
                                filesPaths.add(item.uri)
                            }
                        }
                    } ?: let {

                        val uri = data.data!!
                        FilePathUtil.getPath(requireContext(), uri)

                        if (fileListPath.size < maximumUploadFileCount) {

                            fileList.add(File(uri.path))
                            fileListPath.add(uri)
                            filesPaths.add(uri)
                        }
                    }

                    // Posts the accepted files, possibly an empty list when the queue was already
                    // full.
                    viewModel.postFiles(fileList)


                }
            }
        }
    }

    /**
     * Shows the MPermission dialog for RECORD_AUDIO with an explanation and icon. When the dialog
     * reports onFinish, the storage check for recording follows; close, deny and guarantee are
     * ignored.
     */
    private fun checkMicPermission() {
        val items = ArrayList<PermissionItem>()
        items.add(
            0,
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString(R.string.msg_record_voice_permission),
                R.drawable.recv_ic_mic
            )
        )

        MPermission.create(requireContext())
            .title(getString(R.string.title_record_voice))
            .permissions(items)
            .msg(getString(R.string.msg_record_voice))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                override fun onFinish() {
                    checkStorageForMic()
                }

                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {}
            })
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE and CAMERA together before attaching. If either is already
     * granted, the Dexter request runs at once. Otherwise an explanatory message is shown first,
     * and its allow button starts the same request.
     */
    private fun checkStoragePermission() {

        val multiplePermissionListener: MultiplePermissionsListener =
            DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(context)
                .withTitle(getString(R.string.file_and_camera_permission_title))
                .withMessage(getString(R.string.select_file_and_camera_permission_msg))
                .withButtonText(getString(R.string.yes))
                .withIcon(R.drawable.permission_ic_camera)
                .withIcon(R.drawable.permission_ic_storage)
                .build()

        // Combines Dexter's denied-explanation dialog with storagePermissionListener(this), so
        // both receive the permission result.
        val compositePermissionListener = CompositeMultiplePermissionsListener(
            multiplePermissionListener,
            storagePermissionListener(this)
        )

        val storagePermission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        val cameraPermission =
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)

        if (storagePermission == PackageManager.PERMISSION_GRANTED || cameraPermission == PackageManager.PERMISSION_GRANTED) {
            Dexter.withContext(context)
                .withPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .withListener(compositePermissionListener).check()
        } else
            requireContext().showPermissionMessage(
                getString(R.string.file_and_camera_permission_title),
                getString(R.string.select_file_and_camera_permission_msg),
                getString(R.string.desc_file_and_camera_permission_msg),
                listOf(
                    R.drawable.permission_ic_storage,
                    R.drawable.permission_ic_camera
                ),
                getString(R.string.allow_permission),
                {
                    Dexter.withContext(context)
                        .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                        .withListener(compositePermissionListener).check()
                }
            )
    }

    /**
     * Second step of the recording setup after the microphone dialog. It requests
     * WRITE_EXTERNAL_STORAGE, showing the explanation message first unless storage is already
     * granted. A grant turns on listening on the record button.
     */
    fun checkStorageForMic() {

        val storePermissionListener = DialogOnDeniedPermissionListener.Builder
            .withContext(context)
            .withTitle(getString(R.string.title_external_storage))
            .withMessage(getString(R.string.select_file_permission_msg))
            .withButtonText(getString(R.string.yes))
            .withIcon(R.drawable.permission_ic_storage)
            .build()

        val compositePermissionListener = CompositePermissionListener(
            storePermissionListener,
            object : PermissionListener {
                // Only this path enables recording after startup; a denial leaves the record
                // button inactive.
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    mBinding.btnRecord.isListenForRecord = true
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {}

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Continues straight to the system prompt instead of showing a custom
                    // rationale. The token is assumed non-null here.
                    token!!.continuePermissionRequest()
                }
            }
        )
        val storagePermission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Already granted: Dexter reports the grant straight away, which enables recording without
        // a prompt.
        if (storagePermission == PackageManager.PERMISSION_GRANTED)
            Dexter.withContext(context)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(compositePermissionListener).check()
        else
            requireContext().showPermissionMessage(
                getString(R.string.title_external_storage),
                getString(R.string.select_file_permission_msg),
                getString(R.string.select_file_msg),
                listOf(
                    R.drawable.permission_ic_storage,
                ),
                getString(R.string.allow_permission),
                {
                    Dexter.withContext(context)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(compositePermissionListener).check()
                }
            )


    }

    /**
     * Builds and shows a non-cancelable bottom sheet with a title, a message, a progress bar and
     * two optional buttons. It reassigns waitingDialog, tvDialogMessage and progressBar on every
     * call, so later updates go to the newest dialog.
     */
    fun showWaitingDialog(
        context: Context,
        title: String? = null,
        content: String,
        positiveTxt: String? = null,
        negativeTxt: String? = null,
        positiveCallBack: (() -> Unit)? = null,
        negativeCallBack: (() -> Unit)? = null,
        gravity: Int = Gravity.BOTTOM
    ) {
        val holder = ViewHolder(R.layout.view_uploading_dialog)
        // The overlay is transparent and setCancelable(false) blocks back and outside taps, so
        // only the upload chain or a button can close it.
        waitingDialog = DialogPlus.newDialog(context)
            .setContentHolder(holder)
            .setContentBackgroundResource(R.drawable.circle_top_card_view)
            .setOverlayBackgroundResource(R.color.color_transparent)
            .setGravity(gravity)
            .setCancelable(false)
            .create()
        waitingDialog.show()

        // The content view is read only after show(), once the holder has inflated its layout.
        val v = holder.inflatedView
        val tvTitle = v.findViewById<TextView>(R.id.tv_dialog_title)
        tvDialogMessage = v.findViewById(R.id.tv_dialog_message)
        progressBar = v.findViewById(R.id.process_percent)
        val btnNegative = v.findViewById<TextView>(R.id.btn_dialog_negative)
        val btnPositive = v.findViewById<TextView>(R.id.btn_dialog_positive)
        val divider = v.findViewById<LinearLayout>(R.id.divider_view)
        // Without a title, both the title and its divider are hidden.
        if (!title.isNullOrEmpty())
            tvTitle.text = title
        else {
            tvTitle.visibility = View.GONE
            divider.visibility = View.GONE
        }
        // Each button is shown only when it has text; a click runs its callback and then
        // dismisses.
        if (!negativeTxt.isNullOrEmpty()) {
            btnNegative.text = negativeTxt
            btnNegative.setOnClickListener {
                negativeCallBack?.invoke()
                waitingDialog.dismiss()
            }
        } else {
            btnNegative.visibility = View.GONE
        }
        if (!positiveTxt.isNullOrEmpty()) {
            btnPositive.text = positiveTxt
            btnPositive.setOnClickListener {
                positiveCallBack?.invoke()
                waitingDialog.dismiss()
            }
        } else
            btnPositive.visibility = View.GONE
        // The upload progress is reported separately through onProgressUpdate into progressBar.
        tvDialogMessage.text = content
    }

    /**
     * No action is taken here; the chain advances from the HTTP callbacks instead.
     */
    override fun onUploadComplete() {

    }

    /**
     * Static state shared by every FeedbackFragment. Each newInstance call overwrites it, so all
     * instances see the values from the most recent call.
     */
    companion object {

        private const val PICK_PHOTOS = 1000
        private const val PICK_VIDEOS = 2000
        private const val PICK_FILES = 3000

        /**
         * The parsed JSON content from the last newInstance call, or null when none was given.
         */
        var jsonData: JsonObject? = null
        var tileObj: TileAdapterModel? = null
        /**
         * Non-empty means both the feedback and the attachment requests use the dynamic-URL
         * endpoints.
         */
        var apiAddress = ""
        /**
         * Sent verbatim as the queryParams part of the dynamic feedback request.
         */
        var queryString = ""
        var queryParams: Map<String, String> = hashMapOf()

        @JvmStatic
        fun newInstance(
            tile: TileAdapterModel,
            jsonContent: String? = null
        ): FeedbackFragment {
            val fragment = FeedbackFragment()
            // Empty or null jsonContent clears the JSON and resets the address and query fields. A
            // malformed string makes Gson throw from here.
            jsonData =
                if (!jsonContent.isNullOrEmpty())
                    Gson().fromJson(jsonContent, JsonObject::class.java)
                else
                    null
            if (jsonData != null) {
                apiAddress = if (jsonData!!.has("api")) jsonData!!.get("api").toString() else ""
                // A primitive queryParams value is used as its plain string. An object or array is
                // serialised back to JSON text.
                queryString =
                    if (jsonData!!.has("queryParams")) jsonData!!.get("queryParams").let { if (it.isJsonPrimitive) it.asString else it.toString() } else ""
                queryParams = queryString.getParamsMapFromQueryString()
            } else {
                apiAddress = ""
                queryString = ""
                queryParams = hashMapOf()
            }
            tileObj = tile
            // JsonElement.toString() keeps the quotes of a JSON string, so they are stripped here.
            // For example, "\"feedback/send\"" becomes feedback/send.
            apiAddress = apiAddress.replace("\"", "")
            val args = Bundle()
            // The tile goes into the arguments so onViewCreated can read it back with
            // getSerializable.
            args.putSerializable("tile", tile)
            fragment.arguments = args
            return fragment
        }
    }
}
