/*
 * Lets the user change their first name, last name and profile photo, and fill in an optional
 * extra profile form shown by FormMakerFragment. onViewCreated builds ProfileViewModel, registers
 * its observers and fills the name fields from the static profile. The photo path runs from
 * checkPermission through FilePicker and cropImage to UCrop, whose result in onActivityResult sets
 * imageFile. Submitting picks a multipart or a names-only edit call. Each success writes the
 * profile to the DAO and calls insertProfileForm, which either sends the extra form through the
 * view model or finishes the screen through uploadCompleted.
 */
@file:Suppress("DEPRECATION_ERROR")

package org.welvoria.school.mvvm.ui.fragment.profile

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jaiselrahman.filepicker.model.MediaFile
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlin.random.Random

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.controller.extention.createPicProfileRand
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.hideKeyboard
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setDrawerProfileDetails
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.constants.POP_FRAGMENT
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.local.KeyValue
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerData
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerEventData
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.repository.profile.ProfileRepository
import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.welvoria.school.mvvm.other.enums.KeyValueTable
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerFragment
import org.welvoria.school.mvvm.util.FilePicker
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView
import org.welvoria.school.mvvm.util.viewUtils.MButton
import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileFragment : BaseFragment() {

    /**
     * Cropped photo returned by UCrop. When it is non-null, submitEditProfile sends a multipart
     * upload instead of the names-only call. onDestroy deletes this file.
     */
    private var imageFile: File? = null
    private var selectedUri: Uri? = null
    private var exif: ExifInterface? = null


    private var closingFrag = false
    /**
     * Kept so onDestroyView can hand the same listener instance to removeOnGlobalLayoutListener.
     */
    private var rootLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        /**
         * Both fields are static and set by newInstance. The arguments bundle keeps a JSON copy of
         * the profile, read only when the static field is unset after the process restarts.
         * Reading frgManager before newInstance has run throws UninitializedPropertyAccessException.
         */
        lateinit var frgManager: FragmentManager
        lateinit var profile: Profile

        /**
         * Checks the property reference's isInitialized, because reading an unset lateinit throws.
         * onViewCreated uses it to decide whether to rebuild the profile from the arguments JSON.
         */
        private fun hasProfile() = this::profile.isInitialized

        /**
         * Overwrites both static fields, so every instance of this fragment shares whatever the
         * latest call passed in. Only the JSON copy in arguments belongs to this instance.
         */
        fun newInstance(profileDetails:Profile,frgManager: FragmentManager): EditProfileFragment {
            this.frgManager = frgManager
            val args = Bundle()
            // The JSON is taken at creation time. Later edits to the shared profile object, such
            // as those made after a successful upload, are not written back into this bundle.
            args.putString("profile", Gson().toJson(profileDetails))
            profile = profileDetails
            val fragment = EditProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built by calling the factory's create directly. MApp.database must already be set, or
        // the !! throws here.
        viewModel = BaseViewModelFactory(
            MApp.applicationContext() as Application,
            ProfileRepository(MApp.database!!)
        ).create(ProfileViewModel::class.java)

        // Both observers are attached to viewLifecycleOwner before the fetch starts, so they are
        // removed automatically when the view is destroyed.
        observeProfileAdditionalInfo()
        observeSendAdditionalProfileForm()
        viewModel.getProfileAdditionalInfo()

        initSendLogWorker(0, LogType.Action, LogPosition.EditProfile)
        // If the static profile is unset and the arguments have no "profile" string, profile stays
        // uninitialized and the next line throws.
        if (!hasProfile()) arguments?.getString("profile")?.let { profile = Gson().fromJson(it, Profile::class.java) }
        requireView().findViewById<AppCompatEditText>(R.id.et_edit_profile_first_name).setText(profile.fname)
        requireView().findViewById<AppCompatEditText>(R.id.et_edit_profile_last_name).setText(profile.lname)
        // "pic" marks a missing picture URL, so a null pic keeps the network load below from
        // running.
        picUrl = profile.pic ?: "pic"

        requireView().findViewById<MButton>(R.id.btn_edit_profile_cancel).setOnClickListener {
            EventBus.getDefault().post(PushEvent(POP_FRAGMENT))
        }

        requireView().findViewById<MButton>(R.id.btn_edit_profile_confirm).setOnClickListener {
            // The form check applies only when extra profile info is loaded and its record id is
            // non-zero. For example, with record id 0 the names are submitted even if the form is
            // blank. With record id 7 and an empty map from getMapValues, a toast is shown and
            // nothing is sent.
            if (viewModel.profileAdditional.value != null && viewModel.profileAdditionalRecordId != 0){
                //Validate form element value
                val formMapValues = FormMakerFragment.getMapValues()
                if (formMapValues == null || formMapValues.isEmpty()){
                    Toast.makeText(requireContext(),getString(R.string.enter_necessary_fields),Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // Hides the soft keyboard before the request starts and the loading view covers the
            // screen.
            requireContext().hideKeyboard(requireView().findViewById<MButton>(R.id.btn_edit_profile_confirm))
            submitEditProfile()
        }

        // A tap on the photo frame starts the permission check. A grant leads on to the picker and
        // the cropper.
        requireView().findViewById<FrameLayout>(R.id.cv_edit_profile_photo).setOnClickListener {
            checkPermission()
        }

        // Skips the load for both the "pic" marker and an empty string. The placeholder avatar is
        // hidden before loading and again in the load callback.
        if (picUrl != "pic"){
            if (picUrl.isNotEmpty()){
                requireView().findViewById<ImageView>(R.id.imv_edit_profile_avatar).visibility = View.GONE
                requireView().findViewById<CircleImageView>(R.id.imv_edit_profile).loadImage(requireContext(),createPicProfileRand(picUrl)){
                    requireView().findViewById<ImageView>(R.id.imv_edit_profile_avatar)?.visibility = View.GONE
                }
            }
        }

        // Estimates keyboard height as root view height minus the bottom of the visible window
        // frame. For example, root 2000 and r.bottom 1200 give 800, which is above 2000 × 0.15 =
        // 300, so the photo frame is hidden. With r.bottom 1950 the height is 50, so the frame is
        // shown again.
        requireView().findViewById<RelativeLayout>(R.id.editProfileRootView)
            .viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                // Hide the photo frame while the soft keyboard takes up more than 15% of the screen
                override fun onGlobalLayout() {
                    // requireView throws IllegalStateException if a layout pass arrives once the
                    // view is gone, and the empty catch drops that and any other error.
                    try {
                        val r = Rect()
                        requireView().findViewById<RelativeLayout>(R.id.editProfileRootView).getWindowVisibleDisplayFrame(r)
                        val screenHeight = requireView().findViewById<RelativeLayout>(R.id.editProfileRootView).rootView.height
                        val keypadHeight = screenHeight - r.bottom
                        if (keypadHeight > screenHeight * 0.15) {
                            requireView().findViewById<FrameLayout>(R.id.cv_edit_profile_photo).visibility = View.GONE
                        } else {
                            requireView().findViewById<FrameLayout>(R.id.cv_edit_profile_photo).visibility = View.VISIBLE
                        }
                    }catch (e:Exception){
                    }
                }
            }.also { rootLayoutListener = it })
    }

    /**
     * Acts only on RESULT_OK with non-null data, so a cancelled pick or crop leaves imageFile as
     * it was. Request code 1000 is read as a Matisse result; the crop result is matched by
     * UCrop.REQUEST_CROP.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    1000 -> {
                        // Uses the first selected path; an empty result list would throw
                        // IndexOutOfBoundsException.
                        val selectedPath = Matisse.obtainPathResult(data)[0]
                        cropImage(selectedPath)
                    }
                    UCrop.REQUEST_CROP -> {
                        val resultUri = UCrop.getOutput(data)
                        // From here on imageFile points at the cropped output, which switches the
                        // next submit to the multipart upload.
                        imageFile = File(resultUri?.path)
                        requireView().findViewById<CircleImageView>(R.id.imv_edit_profile)
                            .loadImage(requireContext(),resultUri!!.path!!, null, false){
                                requireView().findViewById<ImageView>(R.id.imv_edit_profile_avatar)?.visibility = View.GONE
                            }
                    }
                }
            }
        }
    }

    /**
     * Builds "temp" followed by a random integer from 43564 up to, but not including, 93742893.
     */
    private fun randFileName() = "temp${Random.nextInt(43564, 93742893)}"
    private var picUrl: String = "pic"

    /**
     * Writes the crop into the source file's folder under a random name that keeps the extension.
     * For example, /sd/Pictures/a.jpg becomes /sd/Pictures/temp123456.jpg. The path must contain a
     * '.', because otherwise lastIndexOf gives -1 and substring(-1) throws.
     */
    fun cropImage(filePath: String) {
        val tfile = File(filePath)

        val oldFile = tfile.path
        val indexExt = filePath.lastIndexOf(".")
        val ext = oldFile.substring(indexExt)

        val newFileName = tfile.path.replace(tfile.name, "${randFileName()}$ext")
        val df = File(newFileName)
        if (df.exists()) df.deleteOnExit()

        val sourceUri = Uri.fromFile(tfile)
        val destinationUri = Uri.fromFile(File(newFileName))
        val options: UCrop.Options = UCrop.Options()
        options.setFreeStyleCropEnabled(true)
        options.setShowCropGrid(true)

        // Starting UCrop with this fragment sends the result to this fragment's onActivityResult.
        // The output is capped at 512 by 512, with a free-style crop frame and grid.
        UCrop.of(sourceUri, destinationUri)
            .withMaxResultSize(512, 512)
            .withOptions(options)
            .start(requireActivity(), this)

    }

    /**
     * The image branch shows the loading view before the request is built. The names-only branch
     * shows it after the call has been enqueued.
     */
    private fun submitEditProfile() {
        imageFile?.let {

            requireView().findViewById<View>(R.id.pv_profile).showLoading(requireView().findViewById(R.id.anim_loading))
            editProfile()
        } ?: run {
            val firstName = requireView().findViewById<AppCompatEditText>(R.id.et_edit_profile_first_name).text.toString().trim()
            val lastName = requireView().findViewById<AppCompatEditText>(R.id.et_edit_profile_last_name).text.toString().trim()
            uploadProfileNoImage(firstName, lastName)
            requireView().findViewById<View>(R.id.pv_profile).showLoading(requireView().findViewById(R.id.anim_loading))
        }
    }

    private fun editProfile() {
        // imageFile!! does not throw here because the only caller is the non-null branch of
        // submitEditProfile. The part is sent under the form name "file" with the cropped file's
        // name.
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile!!)
        val body = MultipartBody.Part.createFormData("file", imageFile!!.name, requestFile)
        val firstName = requireView().findViewById<AppCompatEditText>(R.id.et_edit_profile_first_name).text.toString().trim()
        val lastName = requireView().findViewById<AppCompatEditText>(R.id.et_edit_profile_last_name).text.toString().trim()

        uploadProfile(firstName, lastName, body)
    }

    /**
     * The surrounding try covers only building and enqueueing the call, not the callbacks. A
     * response counts as success only when it is HTTP-successful, has a body, and its status
     * result is 1. Every other case, including any exception while reading the body, ends in
     * uploadFailed.
     */
    private fun uploadProfile(name: String, family: String, pic: MultipartBody.Part) = try {
        val fname = RequestBody.create(MediaType.parse("text/plain"), name)
        val lname = RequestBody.create(MediaType.parse("text/plain"), family)

        ApiService.getApiInterface().editProfile(
                Utils.getInstance().getuserToken(MApp.applicationContext().getMobile(), MApp.dataParser.getAppKey()),
                fname, lname, pic
        )
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        if (response.isSuccessful && response.body() != null) {
                            try {
                                val res = response.body()!!.getStatus().result
                                if (res == 1) {
                                    val data = response.body()!!["data"]
                                    // If "data" is missing or not an object, asJsonObject throws
                                    // and the catch below calls uploadFailed. A response without
                                    // "pic" yields "", which leaves profile.pic unchanged.
                                    val pic = if (data.asJsonObject.has("pic")) {
                                        response.body()!!["data"].asJsonObject["pic"].asString
                                    } else {
                                        ""
                                    }
                                    // The DAO write runs on IO, and LoadAppEvent is posted back on
                                    // Main with the updated profile JSON. run on the returned Job
                                    // calls insertProfileForm at once, without waiting for the
                                    // coroutine.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        withContext(Dispatchers.IO) {
                                            val profileDao = MApp.database!!.profileDao
                                            profile.fname = name
                                            profile.lname = family
                                            if (pic.isNotEmpty())profile.pic = pic.getFullUrl()
                                            profileDao.updateProfileInfo(profile.fname, profile.lname, profile.pic)
                                        }
                                        EventBus.getDefault().post(LoadAppEvent("initProfileDetails", Gson().toJson(profile)));
                                    }.run {
                                        insertProfileForm(name, family)
                                    }
                                } else {
                                    uploadFailed()
                                }
                            } catch (ex: Exception) {
                                uploadFailed()
                            }
                        } else {
                            uploadFailed()
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        uploadFailed()
                    }
                })
    } catch (e: Exception) {
        e.printStackTrace()
    }

    /**
     * Same flow as uploadProfile without a file part. The DAO is called with names only, so the
     * stored picture is left untouched.
     */
    private fun uploadProfileNoImage(name: String, family: String) = try {
        val fname = RequestBody.create(MediaType.parse("text/plain"), name)
        val lname = RequestBody.create(MediaType.parse("text/plain"), family)

        ApiService.getApiInterface().editProfileNoImage(
            Utils.getInstance().getuserToken(MApp.applicationContext().getMobile(), MApp.dataParser.getAppKey()),
            fname, lname
        )
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val res = response.body()!!.getStatus().result
                            if (res == 1) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    withContext(Dispatchers.IO) {
                                        val profileDao = MApp.database!!.profileDao
                                        profile.fname = name
                                        profile.lname = family
                                        profileDao.updateProfileInfo(profile.fname, profile.lname)
                                    }
                                    EventBus.getDefault().post(LoadAppEvent("initProfileDetails", Gson().toJson(profile)));
                                }.run {
                                    insertProfileForm(name, family)
                                }
                            } else {
                                uploadFailed()
                            }
                        } catch (ex: Exception) {
                            uploadFailed()
                        }
                    } else {
                        uploadFailed()
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    uploadFailed()
                }
            })
    } catch (e: Exception) {
        e.printStackTrace()
    }

    /**
     * Filled in insertProfileForm just before the extra form is sent. The send observer later
     * serializes it, so it must hold the submitted values when that Success arrives.
     */
    private var profileAdditionalFormMapData: Map<String, String> = hashMapOf()

    /**
     * Network callbacks can arrive once the view is destroyed, hence the null-view return. The
     * screen stays open, so the user can submit again.
     */
    private fun uploadFailed() {
        if (view == null) return
        requireView().findViewById<View>(R.id.pv_profile).hideLoading(requireView().findViewById(R.id.anim_loading))
        Toast.makeText(requireContext(),getString(R.string.send_error),Toast.LENGTH_SHORT).show()
    }

    /**
     * With no view, only the drawer details are refreshed. Otherwise the loading view is hidden, a
     * success toast is shown, and a TileAdapterModel with event "Back" is passed to eventClick
     * with mainViewModel.
     */
    private fun uploadCompleted() {
        closingFrag = true
        if (view == null) return setDrawerProfileDetails()
        requireView().findViewById<View>(R.id.pv_profile).hideLoading(requireView().findViewById(R.id.anim_loading))
        if (!isDetached){
            Toast.makeText(requireContext(),getString(R.string.send_successfully),Toast.LENGTH_SHORT).show()
        }
        setDrawerProfileDetails()
        eventClick(TileAdapterModel().apply {
            event = "Back"
        },mainViewModel)
    }


    /**
     * Asks for WRITE_EXTERNAL_STORAGE through Dexter. When it is not yet granted,
     * showPermissionMessage is shown first and Dexter runs from its callback; when it is granted,
     * Dexter runs at once. The composite listener pairs the denial dialog with the listener that
     * opens the picker.
     */
    private fun checkPermission() {
        val dialogPermissionListener = DialogOnDeniedPermissionListener.Builder.withContext(context)
                .withTitle(getString(R.string.title_external_storage))
                .withMessage(getString(R.string.select_file_permission_msg))
                .withButtonText(getString(R.string.yes))
                .withIcon(R.drawable.permission_ic_storage)
                .build()

        val permissionListener = object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                // The picker is pushed over this fragment with slide-from-bottom animations. Its
                // callback crops only the first chosen file, and an empty list would throw.
                val builder = FilePicker.Builder()
                builder.photoPickSettings(true)
                        .filePickSettings(true)
                        .setCropMode(true)
                val filePicker = builder.build(object :
                            FilePicker.FilePickerRel {
                            override fun sendSelectedFiles(fileList: List<FilePickerData>) {
                                val path = fileList[0].file.path
                                cropImage(path)
                            }
                        })
                mFragmentNavigation.pushFragmentSaveCurrent(
                    filePicker,
                    FragNavTransactionOptions.newBuilder().customAnimations(
                        R.anim.slide_in_from_down,
                        R.anim.slide_out_to_down,
                        R.anim.slide_in_from_down,
                        R.anim.slide_out_to_down
                    ).build()
                )
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                // Continues straight to the system prompt without showing a separate rationale.
                // token!! throws if Dexter passes a null token.
                token!!.continuePermissionRequest()
            }

            // Left empty because the dialog listener in the composite handles denial.
            override fun onPermissionDenied(response: PermissionDeniedResponse?) {}
        }
        val compositePermissionListener: PermissionListener = CompositePermissionListener(dialogPermissionListener, permissionListener)
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionMessage(
                requireContext(), getString(R.string.title_external_storage), getString(R.string.select_file_permission_msg),
                getString(R.string.select_file_msg), listOf(R.drawable.permission_ic_storage), getString(R.string.allow_permission),
                {
                    Dexter.withContext(context)
                            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(compositePermissionListener)
                            .check()
                }
            )
        } else {
            Dexter.withContext(context)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(compositePermissionListener)
                    .check()
        }
    }

    private val photoPaths = ArrayList<MediaFile>()


    /**
     * Sends "FullName" as first and last name joined by one space to the form with id
     * painProfileId. For example, "Sara" and "" give "Sara ". A non-successful HTTP response goes
     * to onFailure carrying the response message.
     */
    fun insertProfileForm(fName: String, lName: String) {
        val data = HashMap<String, String>()
        data["FullName"] = "$fName $lName"
        ApiService.getApiInterface().updateFormData(
            Utils.getInstance().getuserToken(requireActivity().getMobile(), DataParser.instance.getAppKey()),
            AppSchema.instance.painProfileId, data
        ).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (!response.isSuccessful) {
                    onFailure(call, Throwable(response.message()))
                    return
                }
                //Base profile form updated; send the additional profile form if there is one
                if (viewModel.profileAdditional.value != null){
                    profileAdditionalFormMapData = FormMakerFragment.getMapValues()
                    viewModel.sendProfileAdditionalForm(
                        viewModel.profileAdditional.value!!.profileFormId.toInt(),
                        viewModel.profileAdditionalRecordId, profileAdditionalFormMapData
                    )
                }else{
                    uploadCompleted()
                }
            }

            // Unlike uploadFailed, this still leaves the screen after the error toast. The name
            // and photo change already written to the local profile is kept.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                if (view == null) return setDrawerProfileDetails()
                requireView().findViewById<View>(R.id.pv_profile).hideLoading(requireView().findViewById(R.id.anim_loading))
                Toast.makeText(requireContext(),getString(R.string.send_error),Toast.LENGTH_SHORT).show()
                setDrawerProfileDetails()
                eventClick(TileAdapterModel().apply {
                    event = "Back"
                },mainViewModel)
            }
        })
    }

    /**
     * Assigned in onViewCreated. The observers, the confirm button and the network callbacks all
     * read it afterwards.
     */
    lateinit var viewModel:ProfileViewModel

    /**
     * Inner form maker
     */
    private fun observeProfileAdditionalInfo() {
        viewModel.profileAdditional.observe(viewLifecycleOwner, {
            if (it != null) {
                // The structure observer is registered only once additional profile info exists.
                // The form with the record's values is fetched and stored first (kept as it was
                // when offline), then the stored structure is loaded so the result is observed.
                observeProfileAdditionalFormStructure()
                // invokeOnCompletion fires when the job ends, whether it completed, failed or was
                // cancelled, so the stored structure is loaded in every case.
                viewModel.getProfileAdditionalForm(it.profileFormId.toInt()).invokeOnCompletion {
                    viewModel.getProfileAdditionalFormStructure(KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value)
                }
            }
        })
    }


    /**
     * Parses the stored valueData JSON into FormMakerData. A parse error or a null result is
     * ignored and no form is shown.
     */
    private fun observeProfileAdditionalFormStructure() {
        viewModel.additionalProfileFormStructure.observe(viewLifecycleOwner, {
            try {
                val data = Gson().fromJson(it.valueData, FormMakerData::class.java)
                if (data != null) initAdditionalProfileForm(data)
            } catch (e: Exception) {
            }
        })
    }


    /**
     * Loading is ignored. On Success with data, three key-value rows are upserted: the record id
     * from data.result, or "0" when it is null; the form structure as Gson JSON; and the submitted
     * values as Jackson JSON.
     */
    private fun observeSendAdditionalProfileForm() {
        viewModel.sendAdditionalProfileFormResponse.observe(viewLifecycleOwner, {
            when (it) {
                is Resource.Loading -> {
                }
                is Resource.Success -> {
                    //Completed
                    val data = it.data
                    if (data != null) {
                        viewModel.upsertKeyValueData(
                            KeyValueData(
                                0,
                                KeyValueTable.PROFILE_ADDITIONAL_FORM_RECORD_ID.value,
                                data.result ?: "0"
                            )
                        )

                        viewModel.upsertKeyValueData(
                            KeyValueData(
                                0,
                                KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value,
                                Gson().toJson(data.formMakerData)
                            )
                        )

                        viewModel.upsertKeyValueData(
                            KeyValueData(
                                0,
                                KeyValueTable.PROFILE_ADDITIONAL_DATA.value,
                                ObjectMapper().writeValueAsString(profileAdditionalFormMapData)
                            )
                        )

                        // Finishing waits for this success. An error hides the loading view and
                        // shows a message; a null data leaves the loading view up.
                        uploadCompleted()
                    }
                }
                is Resource.Error -> {
                    uploadFailed()
                }
            }
        })
    }

    /**
     * FILE inputs are dropped before the form is built. The ignore list holds profileElId, or 0 if
     * it is not numeric, followed by ignoreElementIds. For example, "12" and [5, 7] give [12, 5,
     * 7]. profileElId is also preset with an empty value.
     */
    private fun initAdditionalProfileForm(formData: FormMakerData) {
        //Remove file field on profile
        formData.data = formData.data.filter { v -> v.inputtype != FormInputTypes.FILE.value}.toMutableList()
        val eventData = FormMakerEventData().also {
            val ignoreFillerIds = ArrayList<Int>().also {
                it.add(viewModel.profileAdditional.value!!.profileElId.toIntOrNull() ?: 0)
                it.addAll(viewModel.profileAdditional.value!!.ignoreElementIds)
            }
            it.ignoreEls = ignoreFillerIds
            it.valueEls = listOf(
                KeyValue(
                    key = viewModel.profileAdditional.value!!.profileElId,
                    value = ""
                )
            )
        }

        // A new FormMakerFragment is built on each call. Because the transaction below uses
        // replace, a repeated structure emission swaps out the form already in
        // flAdditionalProfileCnt instead of adding a second one.
        val formFragment = FormMakerFragment.newInstance(
            eventData, null, formData, true
        )
        // Uses this fragment's child manager, placing the form in flAdditionalProfileCnt under
        // a fixed tag.
        childFragmentManager.beginTransaction()
            .replace(R.id.flAdditionalProfileCnt,formFragment,"additionalProfileFormFragment")
            .commit()

    }


    /**
     * Passes the saved listener to the window decor view's tree observer for removal, then clears
     * the reference before the view is torn down.
     */
    override fun onDestroyView() {
        rootLayoutListener?.let {
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        rootLayoutListener = null
        super.onDestroyView()
    }

    /**
     * The crop file is deleted only when the fragment itself is destroyed, so it lasts until then
     * whether or not it was uploaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        //Remove temporary file
        imageFile?.run {
            if (exists()){
                delete()
            }
        }
    }
    /**
     * The soft-input change is posted as an EventBus string event on every start, so coming back
     * to this screen applies it again.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_NOTHING"))
    }

    /**
     * The matching PAN event is posted only on detach, not on stop.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_PAN"))
    }
}
