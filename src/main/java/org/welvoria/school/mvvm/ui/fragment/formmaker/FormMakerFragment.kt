/*
 * Builds and submits a dynamic form whose field definitions come either from a view-model load or,
 * in module mode, from a FormMakerData passed in the arguments. Before the rows reach
 * FormMakerAdapter, they are rewritten: an attachments row is appended, ignored fields are
 * dropped, preset values are written into viewModel.fieldNameValue, and each province row is split
 * into a linked province and city pair. Sending is a chain driven by LiveData observers: field
 * files are uploaded first, then the field map, then the picked attachments, and each stage's
 * Success starts the next. A Loading result disables the form and an Error re-enables it. The
 * fragment shares its state with the adapter and the companion helpers through the view model:
 * fieldNameValue, fieldFileValue, formElements, attachFilePickerList and formEnable.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.orhanobut.dialogplus.DialogPlus

import java.util.regex.Pattern

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.controller.utils.FilePathConfig
import org.welvoria.school.databinding.FrgFormmakerBinding
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.constants.ON_BACK_PRESS
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerData
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerEventData
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.data.repository.formmaker.FormMakerRepository
import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.welvoria.school.mvvm.other.enums.FormProperties
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerBottomDialog
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerConfigs
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.AttachHolderElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FormMakerAdapter
import org.welvoria.school.mvvm.util.FilePicker
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.showMessageDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FormMakerFragment : BaseFragment(), BaseFragment.CommonFunctions {

    /**
     * Set in onCreateView; every other method reaches the views through it, so none of them may
     * run before the view is created.
     */
    lateinit var mBinding: FrgFormmakerBinding
    private var dialogPlus: DialogPlus? = null
    /**
     * Assigned in onViewCreated from the factory's create call; all observers, the adapter and the
     * companion helpers read and write form state through this object.
     */
    lateinit var viewModel: FormMakerViewModel
    lateinit var formMakerAdapter: FormMakerAdapter
    lateinit var filePickerBottomDialog: FilePickerBottomDialog
    private var attachHolderElement: AttachHolderElement? = null
    // Each fragment reads its own form from the arguments newInstance set, so a later form leaves
    // it as it was.
    private val formMakerEventData get() = requireArguments().getParcelable<FormMakerEventData>("formMakerEventData")!!
    /**
     * Read through the event data on each access, so it reflects whatever newInstance stored.
     */
    private val formId get() = formMakerEventData.formId
    private val formBgCoverUrl: String? get() = requireArguments().getString("formBgCoverUrl")
    /**
     * Bundle.getBoolean returns false when the key is absent; true hides the send button, makes
     * the background transparent and lets a supplied formData replace the network load.
     */
    private val moduleMode get() = requireArguments().getBoolean("moduleMode")
    /**
     * Null unless newInstance received a form; only module mode uses it.
     */
    private val formData: FormMakerData? get() = requireArguments().getParcelable<FormMakerData>("formData")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment system adds the returned root itself.
        mBinding = FrgFormmakerBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // MApp.database is force-unwrapped, so a null database throws here before any observer is
        // registered.
        viewModel = BaseViewModelFactory(
            MApp.applicationContext() as Application,
            FormMakerRepository(MApp.database!!)
        ).create(FormMakerViewModel::class.java)

        // A nonzero formId already on the view model is kept; the argument value only fills an
        // unset id.
        if(viewModel.formId == 0){
            viewModel.formId = formId
        }

        // Observers are registered before getFormData runs further down, so the first Loading
        // state of the load is already observed.
        observeFormDataResponse()
        observeProfileAdditionalStructureData()
        observeSendFormFileStatus()
        observeSendFormFieldsResponse()
        observeSendFormAttachFileStatus()
        viewModel.getBaseSettings()
        viewModel.getBaseProfile()
        observeBaseSettings()
        observeCompressComplete()

        // The binding variable controls the send button's visibility; module mode hides it because
        // the host collects values through getMapValues instead.
        mBinding.showSendBtn = !moduleMode

        // The same canAttachExFile rule is applied again in enableFormElements, so the button
        // stays hidden after each send attempt.
        if (!formMakerEventData.canAttachExFile) {
            mBinding.btnAttachFile.visibility = View.GONE
        }

        // The getter re-reads the arguments on every access, so the value is copied into a local;
        // the local is what lets isNullOrEmpty smart-cast it to a non-null String.
        val formBack = formBgCoverUrl
        if (!formBack.isNullOrEmpty()) {
            mBinding.rlFormBack.visibility = View.VISIBLE
            mBinding.rlFormBack.loadImage(requireContext(), formBack, null, true)
        }

        mBinding.btnAttachFile.setOnClickListener {
            openFilePicker()
        }

        // When validation passes, the send chain starts; otherwise no request is made and only the
        // required-fields dialog is shown.
        mBinding.btnSendForm.setOnClickListener {
            if (checkFormValidation()) {
                sendFormFiles()
            } else {
                showMessageDialog(
                    requireContext(),
                    "",
                    getString(R.string.check_star_fields),
                    getString(R.string.yes),
                    null
                )
            }
        }

        // A tap on the failure view retries with the id currently held by the view model, which
        // may differ from the argument's formId.
        mBinding.incLoadDataFailure.setOnClickListener {
            viewModel.getFormData(viewModel.formId.toString())
        }

        // Module mode drops the background colour and list padding so the form blends into the
        // host screen.
        if (moduleMode) {
            mBinding.rlFormParent.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.transparent
                )
            )
            mBinding.rvFormParent.setPadding(0, 0, 0, 0)
        }

        // This must run before initModuleFormUI, which submits straight to formMakerAdapter and
        // would fail on an uninitialised lateinit.
        setupFormMakerRecycler()

        // Module mode with no supplied form falls through to the network load, the same as normal
        // mode.
        if (moduleMode && formData != null) {
            initModuleFormUI(formData!!)
        } else {
            viewModel.getFormData(viewModel.formId.toString())
        }
    }


    /**
     * The loop does not stop at the first failure, so every field runs validateField; each element
     * is also recorded in formElementValidationMap. An empty formElements map yields true.
     */
    private fun checkFormValidation(): Boolean {
        var valid = true
        viewModel.formElements.forEach {
            viewModel.formElementValidationMap[it.key] = it.value
            if (!it.value.validateField())
                valid = false
        }
        return valid
    }

    private fun observeBaseSettings() {
        // Any non-null settings value triggers recolouring; a null value leaves the default
        // styling.
        viewModel.baseSettings.observe(viewLifecycleOwner, {
            if (it != null) {
                initDynamicColorUI()
            }
        })
    }

    /**
     * This is the first stage of the send chain. If field files are pending, sendFormFields runs
     * later from the sendFormFileStatus observer; otherwise it runs now. The compress trigger also
     * calls this method again.
     */
    private fun sendFormFiles() {
        if (viewModel.fieldFileValue.isNotEmpty())
            viewModel.sendFormFieldFile()
        else
            sendFormFields()
    }

    /**
     * Each value is stringified with toString. An empty map shows a toast and sends nothing, so no
     * Loading state disables the form.
     */
    internal fun sendFormFields() {
        if (viewModel.fieldNameValue.isNotEmpty()) {
            val sendMaps = mutableMapOf<String, String>()
            viewModel.fieldNameValue.forEach {
                sendMaps[it.key] = it.value.toString()
            }
            viewModel.sendFormFields(sendMaps)
        } else {
            Toast.makeText(
                requireContext(),
                "محتوایی برای ارسال وجود ندارد",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * This is called after the fields have been sent. With pending attachments, only the upload
     * starts, and its observer merely re-enables the form. With none, the dialog is dismissed, a
     * toast shows the event's message or the default text, and the screen goes back.
     */
    internal fun sendFormAttachFiles() {
        if (viewModel.attachFilePickerList.value != null && viewModel.attachFilePickerList.value!!.isNotEmpty()) {
            if (viewModel.attachFilePickerList.value != null)
                viewModel.sendFormAttachFiles()
        } else {
            val msg = if (!formMakerEventData.msg.isNullOrEmpty()) {
                formMakerEventData.msg
            } else {
                getString(R.string.send_form_completed)
            }
            dialogPlus?.dismiss()
            Toast.makeText(
                requireContext(),
                msg,
                Toast.LENGTH_LONG
            )
                .show()

            // formEnable is set back to true before onBackPressed, so customOnBackPress returns
            // false and the back press goes through instead of being deferred.
            viewModel.formEnable = true
            activity?.onBackPressed()
        }
    }

    private fun initDynamicColorUI() {
        // The bar colour string is passed to Color.parseColor, which throws
        // IllegalArgumentException when the string is not a recognised colour.
        viewModel.getBaseBarColor().apply {
            mBinding.btnSendForm.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The 10 dp corner radius is converted to pixels for the current screen density.
                cornerRadius = dip2px(requireContext(), 10f).toFloat()
                setColor(Color.parseColor(viewModel.getBaseBarColor()))
            }
            val attachIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_attach_file)
            // SRC_IN keeps the icon's shape and replaces its pixels with the bar colour.
            attachIcon?.setColorFilter(Color.parseColor(viewModel.getBaseBarColor()), PorterDuff.Mode.SRC_IN)
            requireView().findViewById<ImageView>(R.id.ic_attach_file).setImageDrawable(attachIcon)
        }
    }

    /**
     * Every property is scanned, so when an id appears twice, the last value wins. A null or empty
     * value counts as absent. For example, properties [(required, "7")] return "7", and no match
     * returns the default.
     */
    private fun getProperty(formField: FormMakerFieldData, propertyName: String, default: String): String {
        var selectorType: String? = ""
        formField.properties.forEach {
            if (it.id == propertyName)
                selectorType = it.value
        }
        if (!selectorType.isNullOrEmpty()) {
            return selectorType!!
        }
        return default
    }

    private fun observeFormDataResponse() {
        viewModel.formDataResponse.observe(viewLifecycleOwner, {
            when (it) {
                is Resource.Loading -> {
                    // Only the loader is visible while the form loads; the retry and empty views
                    // are hidden.
                    mBinding.incFormDataLoading.visibility = View.VISIBLE
                    mBinding.incLoadDataFailure.visibility = View.GONE
                    mBinding.incDataNotExist.visibility = View.GONE
                    mBinding.executePendingBindings()
                }
                is Resource.Success -> {
                    mBinding.incFormDataLoading.visibility = View.GONE
                    mBinding.incLoadDataFailure.visibility = View.GONE
                    mBinding.incDataNotExist.visibility = View.GONE
                    mBinding.executePendingBindings()
                    // A null payload, a null formMakerData or an empty data list each end in
                    // dataNotExist instead of an empty list.
                    it.data?.apply {
                        if (this.formMakerData?.data != null && this.formMakerData.data.isNotEmpty()) {

                            // add empty view for scroll
                            val emptyView = FormMakerFieldData(
                                FormInputTypes.EMPTY_VIEW.value
                            )
                            // add attach files view
                            val attachFile = FormMakerFieldData().apply {
                                this.title = "فایل های ضمیمه"
                                this.inputtype = FormInputTypes.ATTACH_FILE.value
                            }

                            // The attachments row and then the empty spacer are appended to the
                            // loaded list itself, so the spacer ends up as the last row.
                            this.formMakerData.data.add(attachFile)
                            this.formMakerData.data.add(emptyView)
                            formMakerAdapter.differ.currentList.clear()

                            // Ignore values are normalised with toInt().toString(), so "07"
                            // matches field "7"; a non-numeric value throws NumberFormatException.
                            // Matches are collected here and removed only after the preset loop.
                            val removeIgnoreList = mutableListOf<FormMakerFieldData>()
                            formMakerEventData.ignoreEls.forEach { elValue ->
                                for (item in this.formMakerData.data) {
                                    if (item.fieldName == elValue.toInt().toString()) {
                                        removeIgnoreList.add(item)
                                    }
                                }
                            }

                            // Each non-empty preset may hold an {additional_N} placeholder, which
                            // is resolved against the profile's additional form before the value
                            // is written into fieldNameValue under the preset's key.
                            formMakerEventData.valueEls.forEach { kv ->
                                if (!kv.value.isNullOrEmpty()) {
                                    // resolve {additional_N} placeholders from the profile additional form
                                    var pceFiledVal = ""
                                    // When a value has several placeholders, the loop keeps group
                                    // 1 of the last match. For example, "{additional_12}" leaves
                                    // pceFiledVal as "12"; a value with no placeholder leaves it
                                    // empty.
                                    val regex =
                                        Pattern.compile("""\{additional_([0-9]*)+?\}""", Pattern.DOTALL)
                                    val matcher = regex.matcher(kv.value.toString())
                                    while (matcher.find())
                                        pceFiledVal = matcher.group(1)

                                    // A field counts as required only when its REQUIRED property
                                    // equals "7"; a missing property falls back to "0" and counts
                                    // as not required.
                                    var required = false
                                    if (pceFiledVal.isNotEmpty()) {
                                        this.formMakerData.data.forEach {
                                            if (it.fieldName == kv.key) {
                                                required = getProperty(it, FormProperties.REQUIRED.value, "0") == "7"
                                            }
                                        }

                                        // When a required placeholder has no profile structure
                                        // loaded yet, the structure is requested and the observer
                                        // returns without submitting any list. The
                                        // profileAdditionalStructure observer then takes over.
                                        if (viewModel.profileAdditionalLocalFormStructure == null && required) {
                                            viewModel.getProfileAdditionalForm()
                                            return@observe
                                        }

                                        // The placeholder number is replaced by the value of the
                                        // profile field with that name; the last matching entry
                                        // wins.
                                        var exist = false
                                        viewModel.profileAdditionalLocalFormStructure?.data?.forEach {
                                            if (it.fieldName == pceFiledVal) {
                                                pceFiledVal = it.value.toString()
                                                exist = true
                                            }
                                        }

                                        // If a required placeholder is not found in the loaded
                                        // structure, the structure is fetched again and list
                                        // building stops.
                                        if (!exist && required) {
                                            viewModel.getProfileAdditionalForm()
                                            return@observe
                                        }

                                        // When the profile has the field but its value is empty
                                        // and the field is required, the user is asked to edit the
                                        // profile instead of seeing the form.
                                        if (pceFiledVal.isEmpty() && required) {
                                            openEditProfile()
                                            return@observe
                                        }

                                        if (pceFiledVal.isEmpty()) {
                                            kv.value = pceFiledVal
                                        }
                                    }

                                    // Whichever value is used (the resolved profile value or the
                                    // raw preset) passes through createTemplateApi before it is
                                    // stored.
                                    if (pceFiledVal.isNotEmpty()) {
                                        pceFiledVal = createTemplateApi(pceFiledVal)
                                        viewModel.fieldNameValue[kv.key] = pceFiledVal
                                    } else {
                                        kv.value = createTemplateApi(kv.value)
                                    }

                                    viewModel.fieldNameValue[kv.key] =
                                        pceFiledVal.ifEmpty { kv.value }
                                }
                            }

                            if (removeIgnoreList.isNotEmpty())
                                this.formMakerData.data.removeAll(removeIgnoreList)

                            // Each SELECT_PROVINCE row is followed by a new SELECT_CITY row. For
                            // example, province "5" becomes "5_city" with linkedField "5", and the
                            // city row takes name "5" with linkedField "5_city". Both rows share
                            // the same properties list object.
                            var formMainList = mutableListOf<FormMakerFieldData>()
                            this.formMakerData.data.forEach {
                                if (it.inputtype == FormInputTypes.SELECT_PROVINCE.value) {

                                    val formCity = FormMakerFieldData().apply {
                                        this.linkedField = "${it.fieldName}_city"
                                        this.fieldName = it.fieldName
                                        this.inputtype = FormInputTypes.SELECT_CITY.value
                                        this.properties = it.properties
                                        this.title = "شهرستان"
                                    }

                                    it.fieldName = it.fieldName + "_city"
                                    it.linkedField = formCity.fieldName

                                    formMainList.add(it)
                                    formMainList.add(formCity)
                                } else {
                                    formMainList.add(it)
                                }
                            }
                            formMakerAdapter.differ.submitList(formMainList)
                        } else
                            dataNotExist()
                    } ?: run {
                        dataNotExist()
                    }
                }
                is Resource.Error -> {
                    // The failure view shown here is the retry target wired in onViewCreated.
                    mBinding.incFormDataLoading.visibility = View.GONE
                    mBinding.incLoadDataFailure.visibility = View.VISIBLE
                    mBinding.incDataNotExist.visibility = View.GONE
                    mBinding.executePendingBindings()
                }
            }
        })
    }

    /**
     * This handles the profile structure requested during placeholder resolution. Success does not
     * resume building the form; it asks the user to edit the profile.
     */
    private fun observeProfileAdditionalStructureData() {
        viewModel.profileAdditionalStructure.observe(viewLifecycleOwner, {
            when (it) {
                is Resource.Loading -> {
                    mBinding.incFormDataLoading.visibility = View.VISIBLE
                    mBinding.incLoadDataFailure.visibility = View.GONE
                    mBinding.incDataNotExist.visibility = View.GONE
                    mBinding.executePendingBindings()
                }
                is Resource.Success -> {
                    openEditProfile()
                }
                is Resource.Error -> {
                    // The failure view reloads the form data rather than the profile structure,
                    // which runs placeholder resolution again from the beginning.
                    mBinding.incFormDataLoading.visibility = View.GONE
                    mBinding.incLoadDataFailure.visibility = View.VISIBLE
                    mBinding.incDataNotExist.visibility = View.GONE
                    mBinding.executePendingBindings()
                }
            }
        })
    }

    /**
     * The No action does nothing, so the form stays on screen with no list submitted.
     */
    private fun openEditProfile() {
        showMessage(
            requireContext(),
            null,
            getString(R.string.complete_additional_profile),
            getString(R.string.yes),
            getString(R.string.diconfirm),
            {
                // The back-press event is posted first and the EditProfile event 300 ms later, so
                // the edit screen is requested after this screen's back press has been posted.
                EventBus.getDefault().post(
                    PushEvent(
                        ON_BACK_PRESS,
                    )
                )

                Handler().postDelayed({
                    EventBus.getDefault().post(
                        PushEvent(
                            "EditProfile",
                        )
                    )
                }, 300)
            },
            {}
        )
    }



    /**
     * This is the module-mode version of the success path: it appends only the attachments row (no
     * spacer) and stores preset values exactly as given, without placeholder resolution or
     * createTemplateApi.
     */
    private fun initModuleFormUI(formMakerData: FormMakerData) {
        // add attach files view
        val attachFile = FormMakerFieldData().apply {
            this.title = "فایل های ضمیمه"
            this.inputtype = FormInputTypes.ATTACH_FILE.value
        }

        // This works on a copy of the caller's list and rows, so a reload starts again from them.
        val formMakerData = formMakerData.copy(data = (formMakerData.data.map { it.copy() } + attachFile).toMutableList())
        // Submitting null first empties the adapter, so the next list is diffed against nothing
        // and every row is bound again.
        formMakerAdapter.differ.submitList(null)

        val removeIgnoreList = mutableListOf<FormMakerFieldData>()
        // This follows the same ignore rule as the network path: values are normalised through
        // toInt, and a non-numeric value throws.
        formMakerEventData.ignoreEls.forEach { elValue ->
            for (item in formMakerData.data) {
                if (item.fieldName == elValue.toInt().toString()) {
                    removeIgnoreList.add(item)
                }
            }
        }

        if (removeIgnoreList.isNotEmpty())
            formMakerData.data.removeAll(removeIgnoreList)

        formMakerEventData.valueEls.forEach { kv ->
            if (!kv.value.isNullOrEmpty()) {
                viewModel.fieldNameValue[kv.key] = kv.value
            }
        }

        var formMainList = mutableListOf<FormMakerFieldData>()
        formMakerData.data.forEach {
            if (it.inputtype == FormInputTypes.SELECT_PROVINCE.value) {
                val formCity = FormMakerFieldData().apply {
                    this.linkedField = "${it.fieldName}_city"
                    this.fieldName = it.fieldName
                    this.inputtype = FormInputTypes.SELECT_CITY.value
                    this.properties = it.properties
                    this.title = "شهرستان"
                }

                // Because this renames copied rows, a second reloadForm turns "5" into "5_city"
                // again rather than "5_city_city".
                it.fieldName = it.fieldName + "_city"
                it.linkedField = formCity.fieldName

                formMainList.add(it)
                formMainList.add(formCity)
            } else {
                formMainList.add(it)
            }
        }
        formMakerAdapter.differ.submitList(formMainList)
    }

    private fun observeCompressComplete() {
        // Any non-null, non-empty status restarts sendFormFiles, so the send continues once
        // compression has finished.
        viewModel.compressFileCompleteTrigger.observe(viewLifecycleOwner, { status ->
            if (!status.isNullOrEmpty())
                sendFormFiles()
        })
    }

    /**
     * Stage one: a successful field-file upload moves on to sending the field map.
     */
    private fun observeSendFormFileStatus() {
        viewModel.sendFormFileStatus.observe(viewLifecycleOwner, {
            when (it) {
                is Resource.Loading -> disableFormElements()
                is Resource.Success -> sendFormFields()
                is Resource.Error -> enableFormElements()
            }
        })
    }

    /**
     * Stage two: a successful field send moves on to attachments or finishes the form.
     */
    private fun observeSendFormFieldsResponse() {
        viewModel.sendFormFieldsResponse.observe(viewLifecycleOwner, {
            when (it) {
                is Resource.Loading -> disableFormElements()
                is Resource.Success -> sendFormAttachFiles()
                is Resource.Error -> enableFormElements()
            }
        })
    }

    /**
     * Stage three: Success and Error both only re-enable the form; neither one leaves the screen.
     */
    private fun observeSendFormAttachFileStatus() {
        viewModel.sendFormAttachStatus.observe(viewLifecycleOwner, {
            when (it) {
                is Resource.Loading -> disableFormElements()
                is Resource.Success -> enableFormElements()
                is Resource.Error -> enableFormElements()
            }
        })
    }

    private fun dataNotExist() {
        mBinding.incFormDataLoading.visibility = View.GONE
        mBinding.incLoadDataFailure.visibility = View.GONE
        mBinding.incDataNotExist.visibility = View.VISIBLE
    }

    /**
     * The adapter receives the formId value held at this moment, so a later change to
     * viewModel.formId does not reach it. It is bound through the layout's data-binding variable.
     */
    private fun setupFormMakerRecycler() {
        formMakerAdapter = FormMakerAdapter(
            viewModel.formId,
            viewModel,
            viewLifecycleOwner,
            childFragmentManager,
            mFragmentNavigation,
            moduleMode,
            { }
        )
        mBinding.formMakerAdapter = formMakerAdapter
    }

    private var lastFilePickerDataList: List<FilePickerData> = mutableListOf()
    /**
     * Opens the picker with all file types and multi-select, pushed as a fragment with fade
     * animations while the current fragment is kept.
     */
    private fun showFilePicker() {
        val filePickerConfigs = FilePickerConfigs()

        val filePickerDialog = FilePicker.Builder()

            .AllType(true)
            .AllMulti(true)

            .build(object : FilePicker.FilePickerRel {
                override fun sendSelectedFiles(fileList: List<FilePickerData>) {
                    // New picks are merged after the files already chosen, and duplicates are
                    // skipped using equals. For example, existing [a, b] plus picked [b, c] gives
                    // [a, b, c].
                    val tempList = mutableListOf<FilePickerData>()
                    viewModel.attachFilePickerList.value?.apply {
                        tempList.addAll(this)
                    }

                    for (data in fileList) {
                        if (!tempList.contains(data))
                            tempList.add(data)
                    }
                    // postValue applies the list on the main thread later, so code reading
                    // attachFilePickerList right after this call still sees the old list.
                    viewModel.attachFilePickerList.postValue(tempList)

                }
            })

        filePickerBottomDialog =
            FilePickerBottomDialog.newInstance(filePickerConfigs, object : FilePickerBottomDialog.FilePickerRel {
                override fun sendSelectedFiles(fileList: List<FilePickerData>) {
                    val tempList = mutableListOf<FilePickerData>()
                    viewModel.attachFilePickerList.value?.apply {
                        tempList.addAll(this)
                    }

                    for (data in fileList) {
                        if (!tempList.contains(data))
                            tempList.add(data)
                    }
                    viewModel.attachFilePickerList.postValue(tempList)
                }
            })

        mFragmentNavigation.pushFragmentSaveCurrent(
            filePickerDialog,
            FragNavTransactionOptions.newBuilder().customAnimations(
                R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
            ).build()
        )
    }

    private fun openFilePicker() {
        // The deny dialog is combined with the listener below, so it appears whenever any
        // requested permission is refused.
        val dialogOnAnyDeniedMultiplePermissionsListener = DialogOnAnyDeniedMultiplePermissionsListener
            .Builder
            .withContext(context)
            .withTitle(getString(R.string.file_and_camera_permission_title))
            .withMessage(getString(R.string.select_file_and_camera_permission_msg))
            .withButtonText(getString(R.string.yes))
            .withIcon(R.drawable.permission_ic_camera)
            .withIcon(R.drawable.permission_ic_storage)
            .build()

        val multiplePermissionsListener = object : MultiplePermissionsListener {

            override fun onPermissionsChecked(multiPermissions: MultiplePermissionsReport?) {
                try {
                    val permissionsAcceptedCount = multiPermissions?.grantedPermissionResponses?.size
                    // Two permissions are requested, so a count of at least 2 means both storage
                    // and camera were granted. A null report makes the unwrap throw, and the catch
                    // block swallows that exception.
                    if (permissionsAcceptedCount!! >= 2) {
                        showFilePicker()
                    }
                } catch (e: Exception) {
                }
            }

            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
            }
        }

        val permissionCompositeMultiListener = CompositeMultiplePermissionsListener(dialogOnAnyDeniedMultiplePermissionsListener, multiplePermissionsListener)

        val checkStoragePermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val checkCameraPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
        // If either permission is already granted, both are requested at once; otherwise an
        // explanation dialog comes first and its allow action starts the request.
        if (checkStoragePermission == PackageManager.PERMISSION_GRANTED || checkCameraPermission == PackageManager.PERMISSION_GRANTED) {
            Dexter.withContext(context)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(permissionCompositeMultiListener).check()
        } else {
            showPermissionMessage(
                requireContext(),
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
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .withListener(permissionCompositeMultiListener).check()
                }
            )
        }
    }

    /**
     * Setting formEnable to false makes customOnBackPress defer back presses while a send stage is
     * running; every element in formElements is disabled as well.
     */
    internal fun disableFormElements() {
        viewModel.formEnable = false
        mBinding.btnSendForm.isEnabled = false

        mBinding.btnAttachFile.visibility = View.GONE
        mBinding.sendFormLoading.visibility = View.VISIBLE
        mBinding.tvSendBtnText.visibility = View.GONE

        viewModel.formElements.forEach {
            it.value.disableField()
        }
    }

    /**
     * This mirrors disableFormElements, except that the attach button returns only when the event
     * data allows extra files.
     */
    internal fun enableFormElements() {
        viewModel.formEnable = true
        mBinding.btnSendForm.isEnabled = true

        if (!formMakerEventData.canAttachExFile) {
            mBinding.btnAttachFile.visibility = View.GONE
        } else {
            mBinding.btnAttachFile.visibility = View.VISIBLE
        }
        mBinding.sendFormLoading.visibility = View.GONE
        mBinding.tvSendBtnText.visibility = View.VISIBLE

        viewModel.formElements.forEach {
            it.value.enableField()
        }
    }

    /**
     * While the form is disabled, the back press is consumed and re-issued through the activity
     * 400 ms later; when it is enabled, false lets normal back handling proceed.
     */
    override fun customOnBackPress(): Boolean {
        if (!viewModel.formEnable) {
            Handler(Looper.getMainLooper()).postDelayed({ activity?.onBackPressed() }, 400)
            return true
        } else {
            return false
        }
    }

    override fun onStart() {
        super.onStart()
        // The fragment is subscribed only between onStart and onStop, so province events posted
        // while it is stopped are not delivered.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun getEvent(actionEvent: ActionEvent) {
        // A province event rebinds every row, so the linked city row can refresh against the new
        // province.
        if (actionEvent.message == FormInputTypes.SELECT_PROVINCE.value) {
            formMakerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Any running compression is cancelled and the temporary folder is cleared when the fragment
     * leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        viewModel.cancelCompressTask()
        FilePathConfig.clearTempFolderFile()
    }

    /**
     * newInstance keeps each fragment's inputs in its own arguments. instance points at the last
     * fragment created.
     */
    companion object {
        /**
         * Null until the first newInstance call; while it is null, getMapValues returns an empty
         * map and reloadForm does nothing.
         */
        private var instance: FormMakerFragment? = null
        fun newInstance(
            fData: FormMakerEventData = FormMakerEventData(),
            formBackground: String? = null,
            formData: FormMakerData? = null,
            moduleMode: Boolean = false,
        ): FormMakerFragment {
            val args = Bundle()
            args.putParcelable("formMakerEventData", fData)
            args.putString("formBgCoverUrl", formBackground)
            args.putBoolean("moduleMode", moduleMode)
            args.putParcelable("formData", formData)
            val fragment = FormMakerFragment()
            fragment.arguments = args
            instance = fragment
            return fragment
        }

        /**
         * This validates every field of the last created fragment, which lets each field show its
         * own error. It returns the stringified fieldNameValue only when all fields are valid;
         * otherwise it returns an empty map, which a caller cannot tell apart from an empty form.
         */
        fun getMapValues(): MutableMap<String, String> {
            val defaultInputData: MutableMap<String, String> = mutableMapOf()

            instance?.apply {
                val check = checkFormValidation()
                if (check && viewModel.fieldNameValue.isNotEmpty()) {
                    viewModel.fieldNameValue.forEach {
                        defaultInputData.put(it.key, it.value.toString())
                    }
                }
            }

            return defaultInputData
        }

        /**
         * Requires the last fragment to have been created with formData (the force-unwrap throws
         * otherwise) and to have its adapter set up by onViewCreated.
         */
        fun reloadForm(){
            instance?.let {
                it.initModuleFormUI(it.formData!!)
            }
        }
    }

    interface FormMakerModuleRel {
        fun getMapValues(): MutableMap<String, String>
    }
}
