/*
 * Shows a bottom sheet where the user picks gallery photos or videos, takes a camera photo,
 * chooses a document through MaterialFilePicker or records a voice clip, and hands the chosen
 * items to the FilePickerRel given at construction. A Builder decides which attach types appear,
 * whether each pick replaces or extends the selection, and whether chat or crop mode is on.
 * onCreateView creates the view model, and onViewCreated then applies the config, asks for
 * permissions, registers the observers and wires every button. All picks go into the view model's
 * filePicked list, and the observer of that list redraws the selection UI; in crop mode it
 * delivers the list at once. Every path that delivers or cancels posts null to filePicked before
 * popping the fragment.
 */
package org.welvoria.school.mvvm.util

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.nbsp.materialfilepicker.MaterialFilePicker

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.mvvm.data.repository.filepicker.FilePickerRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.discuss.GalleryPics
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickType
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerGalleryAdapter
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerViewModel
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilesToSendAdp
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.VoiceRecorder.Voice
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem

/**
 * Built only through Builder.build. The builder is kept as configs and the callback as outPutList,
 * so the fragment's options are fixed at construction.
 */
class FilePicker(builder: FilePicker.Builder, filePickerRel: FilePickerRel) : BaseFragment(), BaseFragment.CommonFunctions {

    /**
     * Assigned in onCreateView. The adapter lambdas created in init read it only when they run,
     * which happens after the view exists.
     */
    private lateinit var viewModel: FilePickerViewModel

    /**
     * Assigned in onViewCreated. setUpBottomSheet and customOnBackPress both read it, so neither
     * may run before that point.
     */
    private lateinit var bottomSheetFilePicker: BottomSheetBehavior<View>
    private var galleryAdapter: FilePickerGalleryAdapter
    private var fileAdapter: FilesToSendAdp
    /**
     * Set when the camera intent is launched and read back when the CAPTURE_IMAGE result arrives.
     */
    private var takenPhotoFile: File? = null
    /**
     * Turns true once a recording has been added to the selection. Only the fileAdapter removal
     * callback turns it false again, and while it is true the voice button records nothing.
     */
    private var isVoiceAttached : Boolean = false
    /**
     * A snapshot taken in onViewCreated. The grant callback in checkStorageForMic refreshes it.
     */
    private var microphonePermission = false
    /**
     * Lets one voice button alternate between start and stop. onDestroyView also reads it to stop
     * a recording that is still running.
     */
    private var isRecording = false

    /**
     * Request codes that let onActivityResult tell a document-picker result from a camera result.
     */
    private val PICK_FILES = 2000
    private val CAPTURE_IMAGE = 3000

    private var configs = builder
    /**
     * Starts empty. setConfigs turns it into a regular expression of allowed file extensions for
     * the document picker.
     */
    private var filePattern = ""

    /**
     * Copied from photoMulti() and passed to the gallery adapter after every list. It therefore
     * applies to the video gallery too.
     */
    private var multiSelect = false
    /**
     * Lets the hidden-state callback pop the fragment only once, even if the sheet reports
     * STATE_HIDDEN again.
     */
    private var popped = false

    /**
     * Fluent configuration, where each setter returns the same Builder. By default no attach type
     * is enabled and outPutMulti is true. Of the per-type multi flags, this class reads only
     * photoMulti().
     */
    class Builder {

        private var photoMultiSelect = false
        private var fileMultiSelect = false
        private var videoMultiSelect = false
        private var voiceMultiSelect = false
        private var cropPhotoMode = false
        /**
         * When false, every pick calls emptyFiles() before addFiles(), so the new pick takes the
         * place of the earlier ones.
         */
        var outPutMulti: Boolean = true
            private set

        private var hasPhoto: Boolean = false
        private var hasFile: Boolean = false
        private var hasVideo: Boolean = false
        private var hasVoice: Boolean = false
        private var hasCamera: Boolean = false
        private var isChatMode: Boolean = false

        fun hasPhoto(): Boolean = hasPhoto

        fun hasVideo(): Boolean = hasVideo

        fun hasFile(): Boolean = hasFile

        fun hasVoice(): Boolean = hasVoice

        fun hasCamera(): Boolean = hasCamera


        fun setCropMode(enable: Boolean): Builder {
            cropPhotoMode = enable
            return this
        }

        fun hasCropMode(): Boolean = cropPhotoMode



        fun outPutMulti(isMulti: Boolean = true): Builder {
            outPutMulti = isMulti
            return this
        }



        /**
         * Turns on the gallery tab and the camera button together. Apart from AllType, no other
         * setter changes hasCamera.
         */
        fun photoPickSettings(isEnable: Boolean, isMulti: Boolean = false): Builder {
            hasPhoto = isEnable
            hasCamera = isEnable
            photoMultiSelect = isMulti
            return this
        }


        fun photoMulti(): Boolean = photoMultiSelect

        fun photoMulti(isMulti: Boolean): Builder {
            photoMultiSelect = isMulti
            return this
        }

        fun videoPickSettings(isEnable: Boolean, isMulti: Boolean = false): Builder {
            hasVideo = isEnable
            videoMultiSelect = isMulti
            return this
        }

        fun videoMulti(): Boolean = videoMultiSelect

        fun videoMulti(isMulti: Boolean): Builder {
            videoMultiSelect = isMulti
            return this
        }

        fun voicePickSettings(isEnable: Boolean, isMulti: Boolean = false): Builder {
            hasVoice = isEnable
            voiceMultiSelect = isMulti
            return this
        }

        fun voiceMulti(): Boolean = voiceMultiSelect

        fun voiceMulti(isMulti: Boolean): Builder {
            voiceMultiSelect = isMulti
            return this
        }

        fun filePickSettings(isEnable: Boolean, isMulti: Boolean = false): Builder {
            fileMultiSelect = isMulti
            hasFile = isEnable
            return this
        }


        fun fileMulti(): Boolean = fileMultiSelect

        fun fileMulti(isMulti: Boolean): Builder {
            fileMultiSelect = isMulti
            return this
        }


        /**
         * Switches all five attach types, camera included, but leaves every multi-select flag
         * unchanged.
         */
        fun AllType(isEnable: Boolean): Builder {
            hasPhoto = isEnable
            hasFile = isEnable
            hasVideo = isEnable
            hasVoice = isEnable
            hasCamera = isEnable
            return this
        }


        fun AllMulti(isMulti: Boolean): Builder {
            photoMultiSelect = isMulti
            fileMultiSelect = isMulti
            videoMultiSelect = isMulti
            voiceMultiSelect = isMulti
            return this
        }


        /**
         * Turns all per-type multi flags off and disables voice. A later voicePickSettings(true)
         * turns voice back on, so the order of calls matters. outPutMulti is not changed here.
         */
        fun chatMode(isChat: Boolean): Builder {
            isChatMode = isChat
            AllMulti(false)
            hasVoice = false

            return this
        }

        fun getIsChatMode(): Boolean = isChatMode

        fun build(filePickerRel: FilePickerRel): FilePicker {
            return FilePicker(this, filePickerRel)
        }
    }


    /**
     * Receives the final list. All call sites pass a list that is known to be non-empty.
     */
    private var outPutList = filePickerRel
    var mediaPlayer: MediaPlayer? = null
    lateinit var voiceView: View


    /**
     * Called after a picked file is removed. It finds the gallery cell whose path equals the
     * file's path, clears its selected flag in place and redraws that index. Documents and voice
     * clips have no gallery cell, so for them nothing changes.
     */
    private fun reAdaptGalleryMedia(file: FilePickerData) {
        var newList: MutableList<GalleryPics> = mutableListOf()
        val oldList = galleryAdapter.differ.currentList
        val item = oldList.find {
            it.path == file.file.path
        }

        if (item != null) {
            val index = oldList.indexOf(item)
            galleryAdapter.differ.currentList[index].setSelected(false)
            galleryAdapter.differ.submitList(oldList)
            galleryAdapter.notifyItemChanged(index)
        }

    }

    /**
     * Removes the entry from the shared filePicked list. The observer then redraws the selection.
     */
    private fun removeFileToSend(file: FilePickerData) {
        viewModel.deleteFile(file)
    }

    /**
     * Created in onViewCreated. The voice button's listener dereferences it with !!, which relies
     * on that order.
     */
    private var voice: Voice? = null

    /**
     * Runs while the fragment is being constructed, before any view exists. It only builds the two
     * adapters, whose callbacks reach the view model and the views later.
     */
    init {


        // The gallery reports a path and whether it is now selected, and the active tab decides
        // the type. For example, on the "video" tab a tap that selects builds a VIDEO_FILE entry.
        // On the "camera" or "file" tab neither branch matches, so the tap changes nothing.
        galleryAdapter = FilePickerGalleryAdapter(
            null,
            null,
            fn = { isSelected: Boolean, path: String ->

                val file = File(path)

                if (isSelected) {
                    when (viewModel.activeTab.value) {
                        "image" -> {

                            val fileData = FilePickerData(file, FilePickType.IMAGE_FILE)
                            // In single-output mode the list is emptied first. Selecting a second
                            // photo therefore leaves only that photo in filePicked.
                            if (configs.outPutMulti)

                                viewModel.addFiles(fileData)
                            else {
                                viewModel.emptyFiles()
                                viewModel.addFiles(fileData)

                            }
                        }
                        "video" -> {

                            val fileData = FilePickerData(file, FilePickType.VIDEO_FILE)
                            if (configs.outPutMulti)

                                viewModel.addFiles(fileData)
                            else {
                                viewModel.emptyFiles()
                                viewModel.addFiles(fileData)

                            }
                        }
                    }
                } else {

                    // Deselecting builds a new FilePickerData with the same file and type.
                    // deleteFile has to match it against the stored entry by content for the
                    // removal to take effect.
                    when (viewModel.activeTab.value) {
                        "image" -> {

                            val fileData = FilePickerData(file, FilePickType.IMAGE_FILE)

                            viewModel.deleteFile(fileData)
                        }
                        "video" -> {

                            val fileData = FilePickerData(file, FilePickType.VIDEO_FILE)

                            viewModel.deleteFile(fileData)
                        }
                    }


                }


            })



        // Runs when a row is removed from the list of files to send. For a voice entry it first
        // unlocks the voice button (full alpha, clickable again) and clears isVoiceAttached. It
        // then removes the entry and unchecks the matching gallery cell.
        fileAdapter = FilesToSendAdp({ it: FilePickerData, position: Int ->

            if (it.filePickType == FilePickType.VOICE_FILE){
                isVoiceAttached = false
                requireView().findViewById<LinearLayout>(R.id.ll_attach_type_voice).alpha = 1f
                requireView().findViewById<ImageView>(R.id.btn_voice_message).isClickable = true
            }

            removeFileToSend(it)
            reAdaptGalleryMedia(it)

        }, FileAdapterCallback(this))


    }

    /**
     * Keyed by tab name ("camera", "file", "image", "video") and filled in onViewCreated.
     * observeActiveTab uses them to highlight the active tab; voice has no entry, so it is never
     * highlighted.
     */
    private val imgViewList: MutableMap<String, ImageView> = HashMap()
    private val tvViewList: MutableMap<String, TextView> = HashMap()
    /**
     * Only RESULT_OK results are handled, so a cancelled camera or document picker leaves the
     * selection unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            // The path comes from the "result_file_path" extra. Any file returned here is stored
            // as DOCUMENT_FILE whatever its extension; an .mp4 picked this way is therefore a
            // document, not a video.
            if (requestCode == PICK_FILES) {

                var filePath: String? = null
                if (data != null) {
                    filePath = data.getStringExtra("result_file_path")
                }

                if (filePath != null) {
                    val returnedFile = File(filePath)

                    val fileData = FilePickerData(returnedFile, FilePickType.DOCUMENT_FILE)
                    if (configs.outPutMulti)
                        viewModel.addFiles(fileData)
                    else {
                        viewModel.emptyFiles()
                        viewModel.addFiles(fileData)

                    }
                } else throw   NullPointerException()
            } else if (requestCode == CAPTURE_IMAGE) {


                // Copies the captured photo into the system MediaStore. The entry added to the
                // selection still points at the temporary DCIM file.
                MediaStore.Images.Media.insertImage(
                    requireActivity().contentResolver,
                    takenPhotoFile?.absolutePath,
                    "",
                    ""
                )

                val returnedFile = File(takenPhotoFile?.path)

                val fileData = FilePickerData(returnedFile, FilePickType.IMAGE_FILE)
                if (configs.outPutMulti)
                    viewModel.addFiles(fileData)
                else {
                    viewModel.emptyFiles()
                    viewModel.addFiles(fileData)

                }


            }
        }


    }

    /**
     * A new repository and view model are created every time the view is created, and viewModel is
     * reassigned on each call.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val repository = FilePickerRepository()


        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, repository)
            .create(FilePickerViewModel::class.java)




        return inflater.inflate(R.layout.frag_file_picker, container, false)
    }

    /**
     * Steps run in order. voice must exist before the voice listener runs, and setConfigs posts
     * the first active tab and hides disabled buttons before the sheet and observers are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        voice = Voice(requireContext())

        setConfigs()

        bottomSheetFilePicker =
            BottomSheetBehavior.from<View>(requireView().findViewById(R.id.bottomSheetFilePickerView))


        // The first gallery load happens in this permission flow's onFinish callback, not here.
        checkPermission()
        observeGalleryMedia()
        observeFilesPicked()
        setUpBottomSheet()


        requireView().findViewById<RecyclerView>(R.id.rc_files_toSend)?.apply {
            this.adapter = fileAdapter
            layoutManager = LinearLayoutManager(requireContext())

        }


        // A tap on the root layout outside the sheet discards the selection and closes the picker.
        requireView().findViewById<CoordinatorLayout>(R.id.rl_file_picker_root)
            .setOnClickListener {
                viewModel.filePicked.postValue(null)
                popFragment()

            }



        // Three send buttons (this one, btn_send_attach and transBtnAcceptFilePicker) share the
        // same logic. A null or empty selection is ignored; otherwise the list is delivered,
        // cleared and the fragment popped.
        requireView().findViewById<FrameLayout>(R.id.btnSendPickerFiles)
            .setOnClickListener {

                viewModel.filePicked.value?.let {

                    if (!it.isNullOrEmpty()) {
                        outPutList.sendSelectedFiles(it)
                        viewModel.filePicked.postValue(null)
                        popFragment()
                    }
                }

            }


        requireView().findViewById<ImageView>(R.id.btn_send_attach)
            .setOnClickListener {

                viewModel.filePicked.value?.let {

                    if (!it.isNullOrEmpty()) {
                        outPutList.sendSelectedFiles(it)
                        viewModel.filePicked.postValue(null)
                        popFragment()
                    }
                }

            }


        // Removes only the first picked entry (index 0). Its gallery cell is unchecked first, then
        // the entry is deleted.
        requireView().findViewById<ImageView>(R.id.btn_clear_selected)
            .setOnClickListener {

                viewModel.filePicked?.value?.get(0)?.let {
                    reAdaptGalleryMedia(it)

                    removeFileToSend(it)

                }


            }


        requireView().findViewById<View>(R.id.bottomSheetFilePickerView)
            .findViewById<View>(R.id.transBtnAcceptFilePicker)
            .setOnClickListener {

                viewModel.filePicked.value?.let {

                    if (!it.isNullOrEmpty()) {
                        outPutList.sendSelectedFiles(it)
                        viewModel.filePicked.postValue(null)
                        popFragment()
                    }
                }

            }


        // Both close buttons throw away the selection without delivering it.
        requireView().findViewById<FrameLayout>(R.id.btnClosePicker)
            .setOnClickListener {

                viewModel.filePicked.postValue(null)
                popFragment()

            }


        requireView().findViewById<View>(R.id.bottomSheetFilePickerView)
            .findViewById<View>(R.id.transBtnCancelFilePicker)
            .setOnClickListener {

                viewModel.filePicked.postValue(null)
                popFragment()

            }




        // Read once per view creation. Granting the microphone later updates this only through
        // checkStorageForMic.
        microphonePermission =
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED


        // Recording state resets whenever the view is created again.
        isRecording = false
        // The whole permission block is the else-branch of the isVoiceAttached check, so while a
        // clip is attached a tap only shows a toast. Otherwise, with permission, the first tap
        // starts recording and the second tap stops it and attaches the clip. Without permission a
        // tap starts the permission dialogs instead.
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_voice)
            .setOnClickListener {

                if (isVoiceAttached)
                    Toast.makeText(requireContext(), "", Toast.LENGTH_LONG).show()
                else


                if (microphonePermission) {

                    if (isRecording) {
                        isRecording = false
                        voice!!.stopRecording()

                        requireView().findViewById<ImageView>(R.id.btn_voice_message)
                            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_mic_filled))

                        requireView().findViewById<ImageView>(R.id.btn_voice_message).setColorFilter(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.grey_40
                            )
                        )

                        // If the recorder reports an empty path after stopping, nothing is
                        // attached and isVoiceAttached stays false.
                        if (voice!!.LastMedia().isEmpty()) return@setOnClickListener
                        val returnedFile = File(voice!!.LastMedia())
                        val fileData =
                            FilePickerData(returnedFile, FilePickType.VOICE_FILE)

                        // Set before the clip is added, so a further tap cannot start a second
                        // recording until this clip is removed from the list.
                        isVoiceAttached = true
                        if (configs.outPutMulti)
                            viewModel.addFiles(fileData)
                        else {
                            viewModel.emptyFiles()
                            viewModel.addFiles(fileData)

                        }

                    } else {

                        // The button turns into a red stop icon while recording. The stop branch
                        // above restores the grey mic icon.
                        requireView().findViewById<ImageView>(R.id.btn_voice_message)
                            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_stop_vector))
                        requireView().findViewById<ImageView>(R.id.btn_voice_message).setColorFilter(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red_400
                            )
                        )
                        voice!!.startRecording()
                        isRecording = true
                        Toast.makeText(requireContext(), "در حال ضبط صدا...", Toast.LENGTH_LONG)
                            .show()
                    }
                } else {
                    // This call does not start recording. The user has to tap again once
                    // microphonePermission has been refreshed.
                    checkMicPermission()
                }
            }


        // Must be filled before observeActiveTab registers, so the first active-tab value colors
        // every tab.
        imgViewList.put("camera", requireView().findViewById(R.id.imv_attach_camera))
        imgViewList.put("file", requireView().findViewById(R.id.imv_attach_type_file))
        imgViewList.put("image", requireView().findViewById(R.id.imv_attach_type_image))
        imgViewList.put("video", requireView().findViewById(R.id.imv_attach_type_video))
        //tv
        tvViewList.put("camera", requireView().findViewById(R.id.tv_attach_camera))
        tvViewList.put("file", requireView().findViewById(R.id.tv_attach_type_file))
        tvViewList.put("image", requireView().findViewById(R.id.tv_attach_type_image))
        tvViewList.put("video", requireView().findViewById(R.id.tv_attach_type_video))




        view.viewTreeObserver
            .addOnGlobalLayoutListener(
                GlobalLayoutListener(
                    view
                )
            )


        //observing active tab to set font color
        observeActiveTab()


        //make the attach bottom sheets buttons effective
        requireView().findViewById<LinearLayout>(R.id.ll_attach_camera)
            .setOnClickListener {
                // The camera writes into a temporary "photo*.jpg" in the public DCIM directory.
                // Marking "camera" as the active tab makes the gallery callback ignore taps until
                // another tab is chosen.
                viewModel.activeTab.postValue("camera")
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val storageDir: File? =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

                try {
                    takenPhotoFile = File.createTempFile(        /*prefix*/"photo", /*suffix*/
                        ".jpg", /*directory*/
                        storageDir
                    )
                    // Continue only if the File was successfully created

                    val photoURI: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android N on, a FileProvider content URI is used, and its authority
                        // must match a provider declared with packageName + ".provider". Older
                        // versions get a plain file URI.
                        FileProvider.getUriForFile(
                            requireContext(),
                            requireContext().packageName + ".provider",
                            takenPhotoFile!!
                        )
                    } else {
                        Uri.fromFile(takenPhotoFile)
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(intent, CAPTURE_IMAGE)
                } catch (e: IOException) {
                    // If the temporary file cannot be created, the error is only logged and the
                    // camera is not launched.
                    e.printStackTrace()
                }

            }
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_file)
            .setOnClickListener {

                // Opens the document picker with the extension regex built in setConfigs. The
                // chosen path comes back to onActivityResult under PICK_FILES.
                viewModel.activeTab.postValue("file")
                MaterialFilePicker()
                    .withSupportFragment(this)
                    .withCloseMenu(true)
                    .withHiddenFiles(true)
                    .withFilter(Pattern.compile(filePattern)) // Filtering files and directories by file name using regexp
                    .withFilterDirectories(false) // Set directories filterable
                    .withTitle("فایل را انتخاب کنید ")
                    .withRequestCode(PICK_FILES)
                    .start()

            }
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_image)
            .setOnClickListener {

                // Switching tab reloads the gallery list. observeGalleryMedia then replaces the
                // grid contents.
                viewModel.activeTab.postValue("image")
                viewModel.getImagesFiles()


            }

        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_video)
            .setOnClickListener {

                viewModel.activeTab.postValue("video")
                viewModel.getVideoFiles()

            }


    }

    /**
     * Hides the attach buttons for disabled types and sets the first active tab. In chat mode the
     * list of files to send and the action buttons are hidden, and the observer shows the
     * selection in ll_selected_file instead.
     */
    private fun setConfigs() {
        if (configs.getIsChatMode()) {
            requireView().findViewById<LinearLayout>(R.id.ll_action_buttons_cnt).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rc_files_toSend).visibility = View.GONE


        } else {
            requireView().findViewById<RecyclerView>(R.id.rc_files_toSend).visibility = View.VISIBLE
        }


        multiSelect = configs.photoMulti()






        if (!configs.hasFile())
            requireView().findViewById<LinearLayout>(R.id.ll_attach_type_file).visibility =
                View.GONE



        if (!configs.hasPhoto())
            requireView().findViewById<LinearLayout>(R.id.ll_attach_type_image).visibility =
                View.GONE


        if (!configs.hasVideo())
            requireView().findViewById<LinearLayout>(R.id.ll_attach_type_video).visibility =
                View.GONE


        if (!configs.hasCamera())
            requireView().findViewById<LinearLayout>(R.id.ll_attach_camera).visibility = View.GONE


        if (!configs.hasVoice())
            requireView().findViewById<LinearLayout>(R.id.ll_attach_type_voice).visibility =
                View.GONE



        // split is "|" only after something has been added, so no group starts with a separator.
        // For photo plus file the result is ".*\\.((jpg|jpeg)|png|gif|pdf|…|rar)$": "report.pdf"
        // matches and "clip.mp4" does not. Matching is case-sensitive, so "IMG.JPG" is excluded.
        var split = ""
        if (configs.hasPhoto()) {

            filePattern += "(jpg|jpeg)|png|gif"
            split = "|"
            viewModel.activeTab.postValue("image")

        }
        if (configs.hasVideo()) {
            filePattern += split + "mp4|avi|mkv|3gp|mpg|mpeg"

            // Video becomes the first tab only when the camera is off. Since photoPickSettings
            // turns photo and camera on together, enabling photo normally keeps "image" as the
            // starting tab.
            if (!configs.hasCamera())
                viewModel.activeTab.postValue("video")
            split = "|"

        }
        if (configs.hasVoice()) {
            filePattern += split + "mp3|aac|wav"
            split = "|"
        }
        if (configs.hasFile()) {
            filePattern += split + "pdf|pptx|ppt|docx|doc|xls|xlsx|txt|zip|rar"
        }

        // With no type enabled the inner group is empty. The pattern then matches only names that
        // end with a dot.
        filePattern = ".*\\.($filePattern)$"

    }

    private fun hideOthers() {

        requireView().findViewById<LinearLayout>(R.id.ll_attach_camera).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_file).visibility =
            View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_image).visibility =
            View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_video).visibility =
            View.INVISIBLE


    }


    private fun showOthers() {
        requireView().findViewById<LinearLayout>(R.id.ll_attach_camera).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_file).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_image).visibility =
            View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.ll_attach_type_video).visibility =
            View.VISIBLE


    }


    /**
     * The observer covers four cases: chat or normal mode, each with an empty or non-empty list.
     * Crop mode bypasses the selection UI and delivers the first non-empty list at once, so only
     * one pick is ever made.
     */
    private fun observeFilesPicked() {

        viewModel.filePicked.observe(viewLifecycleOwner, Observer {


            if (configs.getIsChatMode()) {
                if (!it.isNullOrEmpty()) {
                    if (!configs.hasCropMode()) {

                        requireView().findViewById<LinearLayout>(R.id.ll_selected_file).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                            View.GONE

                        // In chat mode several picks show a count with a label. For example, three
                        // files show "3" followed by the label, while a single file shows its own
                        // name.
                        if (it.size > 1) {
                            requireView().findViewById<TextView>(R.id.tv_selected_file_name).text =
                                it.size.toString() + "   محتواانتخاب شده"

                        } else requireView().findViewById<TextView>(R.id.tv_selected_file_name).text =
                            it[0].file.name.toString()
                    } else {
                        outPutList.sendSelectedFiles(it)
                        viewModel.filePicked.postValue(null)
                        popFragment()
                    }


                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_selected_file).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_attach_types).visibility =
                        View.VISIBLE
                }

            } else {
                if (!it.isNullOrEmpty()) {
                    if (!configs.hasCropMode()) {
                        requireView().findViewById<FrameLayout>(R.id.btnSendPickerFiles).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rc_files_toSend).visibility =
                            View.VISIBLE
                        // notifyDataSetChanged redraws every row even when the differ finds no
                        // change, for example when the same list object is posted again.
                        fileAdapter.differ.submitList(it)
                        fileAdapter.notifyDataSetChanged()

                    } else {
                        outPutList.sendSelectedFiles(it)
                        viewModel.filePicked.postValue(null)
                        popFragment()
                    }


                } else {
                    requireView().findViewById<FrameLayout>(R.id.btnSendPickerFiles).visibility =
                        View.GONE

                    requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rc_files_toSend).visibility =
                        View.GONE
                }
            }


        })

    }



    /**
     * Highlights the icon and label whose key equals the posted tab and greys all the others. A
     * value with no key, such as null, greys everything.
     */
    private fun observeActiveTab() {

        viewModel.activeTab.observe(viewLifecycleOwner, Observer {


            for ((index, value) in imgViewList) {


                if (index == it) {
                    value.setColorFilter(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorPrimary
                        )
                    )
                } else {
                    value.setColorFilter(ContextCompat.getColor(requireContext(), R.color.grey_40))

                }

            }

            for ((index, value) in tvViewList) {
                if (index == it) {
                    value.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorPrimary
                        )
                    )
                } else {
                    value.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_40))

                }

            }

        })


    }

    /**
     * A null result is ignored; an empty one replaces the previous gallery with blank cells.
     */
    private fun observeGalleryMedia() {
        viewModel.galleryMedia.observe(viewLifecycleOwner, {
            if (it != null) {
                val newList = mutableListOf<GalleryPics>()
                newList.addAll(it)

                // Short lists are padded so the grid keeps its height. The loop 0..5 adds six
                // blank cells, so two photos give eight cells.
                if (newList.size < 5) {
                    for (i in 0..5) {
                        newList.add(GalleryPics())
                    }
                }

                galleryAdapter.differ.submitList(newList)
                // Reapplied after each new list so the gallery keeps the photo multi-select
                // setting.
                galleryAdapter.multiSelect(multiSelect)
            }
        })
    }

    /**
     * Fills a three-column gallery grid and opens the sheet half expanded. isFitToContents is
     * turned off because Material's bottom sheet uses the half-expanded state only in that mode.
     */
    private fun setUpBottomSheet() {

        //set dialog items
        val rvGallery =
            requireView().findViewById<View>(R.id.bottomSheetFilePickerView)
                .findViewById<RecyclerView>(R.id.rc_gallery)
        rvGallery.swapAdapter(galleryAdapter, true)
        rvGallery.layoutManager = GridLayoutManager(requireContext(), 3)


        //set up the bottom sheets initial state
        requireView().findViewById<LinearLayout>(R.id.ll_choose_attach_type).visibility =
            View.VISIBLE
        bottomSheetFilePicker.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        bottomSheetFilePicker.isFitToContents = false

        bottomSheetFilePicker.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                Log.d("SlideState", slideOffset.toString())

                // An offset of 0 is the collapsed position. Forcing STATE_HIDDEN there means that
                // dragging down, or collapsing on back press, ends in the hidden state.
                if (slideOffset == 0f) {
                    if (bottomSheetFilePicker.state != BottomSheetBehavior.STATE_HIDDEN)
                        bottomSheetFilePicker.state = BottomSheetBehavior.STATE_HIDDEN

                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // With nothing picked, hiding closes the picker, and popped ensures this
                    // happens only once. With a selection the sheet springs back to half expanded,
                    // so the picks are kept.
                    BottomSheetBehavior.STATE_HIDDEN -> {

                        if (viewModel.filePicked?.value.isNullOrEmpty()) {

                            Log.d("SlideState", "popped")
                            if (!popped) {
                                popped = true
                                popFragment()
                            }


                        } else bottomSheetFilePicker.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    }


                    // The thumb shows a down arrow when expanded and an up arrow in every other
                    // state.
                    BottomSheetBehavior.STATE_EXPANDED -> {

                        requireView().findViewById<View>(R.id.bottomSheetFilePickerView)
                            .findViewById<ImageView>(R.id.imv_slide_thumb).setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_down_vector))                    }




                    else -> {

                        requireView().findViewById<View>(R.id.bottomSheetFilePickerView)
                            .findViewById<ImageView>(R.id.imv_slide_thumb).setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_up_vector))                    }

                }


            }
        })


    }




    /**
     * Asks for storage and camera through MPermission. onFinish loads images if photo or camera is
     * enabled, or else videos if video is enabled; when only files or voice are enabled, no
     * gallery is loaded.
     */
    private fun checkPermission() {

        val list = ArrayList<PermissionItem>()
        list.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.select_file_msg),
                R.drawable.permission_ic_storage
            )
        )
        list.add(
            PermissionItem(
                Manifest.permission.CAMERA,
                getString(R.string.camera_permission_title),
                R.drawable.permission_ic_camera
            )
        )




        MPermission.create(requireActivity())
            .title(getString(R.string.login_permission_title))
            .permissions(list)
            .msg(getString(R.string.permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {}
                override fun onFinish() {

                    if (configs.hasPhoto() || configs.hasCamera()) {
                        viewModel.getImagesFiles()

                    } else if (configs.hasVideo()) {

                        viewModel.getVideoFiles()

                    }
                }

                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {}
            })


    }

    /**
     * Runs after the microphone dialog and asks for WRITE_EXTERNAL_STORAGE through Dexter. On
     * denial Dexter's dialog listener explains the refusal. On grant, microphonePermission is
     * re-read from the system, so it reflects the current microphone state rather than the storage
     * result.
     */
    fun checkStorageForMic() {

        val dialogOnDeniedPermissionListener: DialogOnDeniedPermissionListener =
            DialogOnDeniedPermissionListener.Builder
                .withContext(context)
                .withTitle(getString(R.string.title_external_storage))
                .withMessage(getString(R.string.select_file_permission_msg))
                .withButtonText(getString(R.string.yes))
                .withIcon(R.drawable.permission_ic_storage)
                .build()

        val permissionListener: PermissionListener =
            CompositePermissionListener(dialogOnDeniedPermissionListener,
                object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        microphonePermission = ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.RECORD_AUDIO
                        ) == PackageManager.PERMISSION_GRANTED
                    }

                    override fun onPermissionRationaleShouldBeShown(

                        permission: PermissionRequest?,
                        token: PermissionToken?
                    ) {
                        // The token lets the request go on to the system prompt after a rationale
                        // event.
                        if (token == null) throw NullPointerException()
                        token.continuePermissionRequest()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {

                    }

                })


        // If storage is not yet granted, an explanation is shown first and its action runs the
        // Dexter request. If it is already granted, Dexter is called directly and goes straight to
        // the grant callback.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        )
            showPermissionMessage(
                requireContext(),
                getString(R.string.title_external_storage),
                getString(R.string.select_file_permission_msg),
                getString(R.string.select_file_msg),
                listOf(R.drawable.permission_ic_storage),
                getString(R.string.allow_permission),
                {

                    Dexter.withContext(context).withPermission(

                        Manifest.permission.WRITE_EXTERNAL_STORAGE

                    ).withListener(permissionListener).check()
                }
            )
        else {
            Dexter.withContext(context).withPermission(

                Manifest.permission.WRITE_EXTERNAL_STORAGE

            ).withListener(permissionListener).check()
        }





    }
    /**
     * Shows the microphone permission dialog. Its onFinish chains to checkStorageForMic, which is
     * where microphonePermission gets refreshed.
     */
    private fun checkMicPermission() {

        val list = java.util.ArrayList<PermissionItem>()
        list.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString(R.string.msg_record_voice_permission),
                R.drawable.recv_ic_mic
            )
        )


        MPermission.create(context)
            .title(getString(R.string.title_record_voice))
            .permissions(list)
            .msg(getString(R.string.msg_record_voice))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {}
                override fun onFinish() {

                    checkStorageForMic()

                }

                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {}
            })


    }


    /**
     * Stops a recording that is still running before the view is torn down. The clip is not
     * attached, because attaching happens only in the stop branch of the voice button.
     */
    override fun onDestroyView() {
        if (isRecording) {
            isRecording = false
            voice?.stopRecording()
        }
        super.onDestroyView()
    }

    /**
     * The first back press collapses the sheet, and through onSlide and onStateChanged it may then
     * hide and pop the fragment. A press when the sheet is already collapsed pops directly. The
     * method always returns true.
     */
    override fun customOnBackPress(): Boolean {

        if (bottomSheetFilePicker.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetFilePicker.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }

        popFragment()


        return true
    }

    /**
     * Uses fade animations for enter, exit, pop-enter and pop-exit alike.
     */
    private fun popFragment() {
        mFragmentNavigation.popFragment(
            FragNavTransactionOptions.newBuilder().customAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out
            ).build()
        )
    }


    /**
     * Implemented by the caller to receive the picks. It is called from the three send buttons and
     * from crop-mode delivery, each time with a non-empty list.
     */
    interface FilePickerRel {
        fun sendSelectedFiles(fileList: List<FilePickerData>)
    }
}
