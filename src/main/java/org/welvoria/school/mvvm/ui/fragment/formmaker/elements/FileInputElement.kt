/*
 * Builds and runs a single-file attachment field for a generated form. The constructor reads the
 * field's properties, inflates the layout, sets up the file picker for the allowed file type, and
 * wires click listeners and view-model LiveData observers. Picking a file checks it against the
 * size limit, stores it with setFieldFile and calls loadPreview, which replaces the hint with a
 * thumbnail or icon and the file name. Upload progress and results come back through per-field
 * progress maps and the shared sendFormFileStatus stream in FormMakerViewModel. validateField
 * later reads the shown file name to decide whether a required field has been filled.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker.elements

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import java.math.BigDecimal
import java.math.RoundingMode
import org.welvoria.school.R
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setMargins
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.other.enums.FormProperties
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickType
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerBottomDialog
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerConfigs
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormElementInterface
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerViewModel
import org.welvoria.school.mvvm.util.FilePicker
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView

/**
 * All setup happens in init, which ends by replacing the parent view's children with this layout
 * and registering the element under its field name. The picked file and its upload status are not
 * held here: they are read and written through the inherited getFieldFile, setFieldFile,
 * getFieldValue and removeFieldFile calls, keyed by the field name.
 */
class FileInputElement(formElementInterface: FormElementInterface) : FormElement(formElementInterface) {

    /**
     * Copy of the field name, compared with the first item of each sendFormFileStatus pair so this
     * element reacts only to its own upload.
     */
    var filedName: String

    var viewModel: FormMakerViewModel

    var  formMakerFieldData  : FormMakerFieldData

    var fileInputLay: View

    var tvFileName : TextView

    var textInputCnt : LinearLayout

    var  textInput: TextView

    var errorText: TextView

    private var toolTip : ImageView

    var required : Boolean

    /**
     * Maximum file size in KB, compared against the picked file's length divided by 1024. A value
     * of 0 turns the check off.
     */
    var fileSize : Long

    var rootLayout : FrameLayout

    var labelCnt : LinearLayout

    var label : TextView

    var fontFamily :String

    var fontSize: Int

    var  fontColor: Int

    /**
     * Nullable because FileType.findByValue may not match the stored property. With null, the
     * picker builder and the configs keep their defaults, except that multiSelect is still set to
     * false.
     */
    var  fileType:  FileType?

    var filePickerConfigs : FilePickerConfigs

    /**
     * Configured once in init from fileType, then built into a new picker fragment on every tap.
     */
    val filePicker = FilePicker.Builder()

    var context : Context

    /**
     * Holds the PREV_FILE_SAVE_NAME property. When that property is non-empty, it is replaced by
     * the result of createTemplateApi.
     */
    var prevFileSaveName : String

    init {

        context = formElementInterface.context

        fontFamily = FontFamily.Default.value

        fontSize = 16

        fontColor = ContextCompat.getColor(formElementInterface.context, R.color.grey_800)

        fileType = FileType.ALL_TYPE

        prevFileSaveName = ""

        filePickerConfigs = FilePickerConfigs()

        filedName = formElementInterface.formMakerFieldData.fieldName

        formMakerFieldData = formElementInterface.formMakerFieldData

        viewModel = formElementInterface.formMakerViewModel

        // Captured here for the tooltip click listener. When it is null, the balloon falls back to
        // the white background resource.
        val barColor = viewModel.getBaseBarColor()

        val inflater = LayoutInflater.from(formElementInterface.context)

        // Inflated with attachToRoot set to false. The layout is added to parentView by hand at
        // the end of init, after the parent's other children are removed.
        fileInputLay = inflater.inflate(R.layout.form_file_input_layout, formElementInterface.parentView as ViewGroup, false)

        tvFileName = fileInputLay.findViewById(R.id.tv_file_name)

        textInputCnt = fileInputLay.findViewById(R.id.ll_file_preview)

        textInput = fileInputLay.findViewById(R.id.tv_form_text)

        errorText = fileInputLay.findViewById(R.id.tv_form_text_input_error)

        toolTip = fileInputLay.findViewById(R.id.iv_tool_tip)

        // The tooltip icon is made visible only when the field has a non-empty description.
        // Otherwise it keeps the visibility set in the layout.
        if(formElementInterface.formMakerFieldData.describtion.isNullOrEmpty()){

        }else{
            toolTip.visibility = View.VISIBLE
        }

        // True only when the REQUIRED property equals "7". The default "8" differs from it, so a
        // missing property leaves the field optional.
        required = getProperty(FormProperties.REQUIRED.value, "8") == "7"

        fontFamily = getProperty(FormProperties.FONT_FAMILY.value, FontFamily.Default.value)

        fontColor = ContextCompat.getColor(formElementInterface.context, R.color.grey_800)

        // The stored type string falls back to ALL_TYPE's value before lookup, so only an unknown
        // stored string can make fileType null.
        fileType =  getProperty(FormProperties.FILE_TYPE.value, FileType.ALL_TYPE.value).let { type -> FileType.findByValue(type) }

        // A missing, empty or non-numeric property becomes 0, which disables the size limit. For
        // example, "abc" gives null from toLongOrNull and then 0.
        fileSize = getProperty(FormProperties.FILE_SIZE.value, "").toLongOrNull() ?: 0L

        prevFileSaveName = getProperty(FormProperties.PREV_FILE_SAVE_NAME.value, "")

        if(required){
            val tvStarField =  fileInputLay.findViewById<TextView>(R.id.tvStarField)
            tvStarField.visibility = View.VISIBLE
        }

        // A non-empty template is filled in through createTemplateApi. It receives the template,
        // 0, all field values serialized to JSON with Gson, and the base profile. The result is
        // then saved under "<fieldName>_prevFileName".
        if(!(prevFileSaveName).isNullOrEmpty()){

            val fieldNameValue = viewModel.fieldNameValue

            val gsonBuilder = GsonBuilder()

            val gson: Gson = gsonBuilder.create()

            val fieldNameValueJson = gson.toJson(fieldNameValue)

            val profile = viewModel.baseProfile.value as Profile?

            prevFileSaveName = createTemplateApi(prevFileSaveName, 0 , fieldNameValueJson , profile)

            setFieldPrevFileName("${filedName}_prevFileName" , prevFileSaveName)

        }


        // Each branch sets up two things: the FilePicker builder, used by both click listeners to
        // build the pushed fragment, and filePickerConfigs, which carries the same choices as
        // on/off flags. Types not listed leave both unchanged.
        fileType?.let { type ->

            when (type) {

                FileType.IMAGE -> {

                    // For images, the camera, photo and plain-file sources are allowed, and video,
                    // voice and documents are switched off.
                    filePicker.photoPickSettings(true)
                        .filePickSettings(true)

                    filePickerConfigs.apply {
                        video = false
                        camera = true
                        photo = true
                        file = true
                        voice = false
                        doucuments = false
                    }
                }

                FileType.VIDEO -> {

                    filePicker.videoPickSettings(true)
                        .filePickSettings(true)

                    filePickerConfigs.apply {
                        video = true
                        camera = false
                        photo = false
                        file = true
                        voice = false
                        doucuments = false
                    }
                }

                // AUDIO and VOICE are configured the same way: voice recording plus plain files,
                // with no camera, photo, video or documents.
                FileType.AUDIO -> {

                    filePicker.voicePickSettings(true)
                        .filePickSettings(true)

                    filePickerConfigs.apply {
                        video = false
                        camera = false
                        photo = false
                        file = true
                        voice = true
                        doucuments = false
                    }
                }

                FileType.VOICE -> {

                    filePicker.voicePickSettings(true)
                        .filePickSettings(true)

                    filePickerConfigs.apply {
                        video = false
                        camera = false
                        photo = false
                        file = true
                        voice = true
                        doucuments = false
                    }
                }

                FileType.ALL_TYPE -> {

                    // ALL_TYPE uses a single builder call instead of per-kind settings, and turns
                    // on every flag in the configs.
                    filePicker.AllType(true)

                    filePickerConfigs.apply {
                        video = true
                        camera = true
                        photo = true
                        file = true
                        voice = true
                        doucuments = true
                    }
                }

                else -> {}

            }
        }

        // Only one file may be picked. Every selection callback below reads only fileList[0].
        filePickerConfigs.multiSelect = false

        rootLayout = fileInputLay.findViewById(R.id.fl_form_field_root)

        labelCnt = fileInputLay.findViewById(R.id.llLabelCnt)

        label = fileInputLay.findViewById(R.id.tv_form_label)

        fontFamily.let { setFont(label , it) }

        label.setTextColor(fontColor)

        label.setText(formElementInterface.formMakerFieldData.title)

        // A new LiveData is put under the field name on each construction, replacing any earlier
        // entry. This runs before the observers below call get, so those lookups find the instance
        // created here.
        formElementInterface.formMakerViewModel.uploadingProgress.put(formMakerFieldData.fieldName , MutableLiveData<Int>())

        formElementInterface.formMakerViewModel.compressProgress.put(formMakerFieldData.fieldName , MutableLiveData<Float>())

        // A file already stored for this field is previewed straight away instead of showing the
        // hint. The pick, preview and tooltip click listeners are attached in both cases.
        fileInputLay.findViewById<TextView>(R.id.tv_form_text).hint    =  formElementInterface.context.getString(R.string.form_file_input_hint)
        if(getFieldFile(formElementInterface.formMakerFieldData.fieldName)!=null){

           loadPreview(formElementInterface)

        }else{

            fileInputLay.findViewById<TextView>(R.id.tv_form_text).visibility    = View.VISIBLE
            fileInputLay.findViewById<LinearLayout>(R.id.ll_file_preview).visibility    = View.GONE
        }


            // Tapping the hint text opens the picker fragment. The chosen file is accepted or
            // rejected in sendSelectedFiles.
            fileInputLay.findViewById<TextView>(R.id.tv_form_text).setOnClickListener(object : View.OnClickListener{

                override fun onClick(p0: View?) {
                    val imm =  context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the soft keyboard that another form field may have left open, before
                    // the picker slides in.
                    imm.hideSoftInputFromWindow(fileInputLay.windowToken, 0)
                    if(viewModel.formEnable) {
                        val filePickerFragment = filePicker.build(object : FilePicker.FilePickerRel {
                            override fun sendSelectedFiles(fileList: List<FilePickerData>) {
                                // A file is rejected only when a limit is set and the file's whole
                                // KB count is above it. Because the byte length is divided as a
                                // Long, 513,000 bytes counts as 500 KB and passes a 500 KB limit,
                                // while 614,400 bytes (600 KB) does not.
                                if (fileSize < (fileList[0].file.length() / 1024) && (fileSize.toInt() != 0)){

                                    // Limits under 1000 are shown in KB; larger ones are divided
                                    // by 1024 and rounded to two decimals. For example, 500 shows
                                    // "500 KB", 2048 shows "2.00 MB", and 1000 shows "0.98 MB".
                                    val sizeUnite = if ( fileSize < 1000 ) "$fileSize KB" else "${ BigDecimal(fileSize.toDouble() / 1024).setScale(2, RoundingMode.HALF_EVEN) } MB"

                                    Toast.makeText(context,  "${context.getString(R.string.file_size_limit)}$sizeUnite${context.getString(R.string.file_size_limit_p2)}", Toast.LENGTH_LONG).show()
                                }else{
                                    setFieldFile(formElementInterface.formMakerFieldData.fieldName, fileList[0])
                                    loadPreview(formElementInterface)
                                }

                            }
                        })

                        // The picker is pushed only when the current fragment's name does not
                        // contain "FilePicker", so a second tap cannot stack another picker on top
                        // of an open one.
                        if (!formElementInterface.fragmentNavigation.getCurrentFragmentName().orEmpty().contains("FilePicker")){
                            formElementInterface.fragmentNavigation.pushFragmentSaveCurrent(filePickerFragment as Fragment ,FragNavTransactionOptions.newBuilder()
                                .customAnimations(R.anim.slide_in_from_down, R.anim.slide_out_to_down,R.anim.slide_in_from_down, R.anim.slide_out_to_down).build())
                        }
                    }

                }
            })

            // Tapping the preview lets the user pick a replacement file. This listener checks
            // formEnable itself, because disableField does not disable the preview container.
            fileInputLay.findViewById<LinearLayout>(R.id.ll_file_preview).setOnClickListener(object : View.OnClickListener{

                override fun onClick(p0: View?) {

                    if(viewModel.formEnable){

                        val filePickerFragment = filePicker.build(object : FilePicker.FilePickerRel {
                            override fun sendSelectedFiles(fileList: List<FilePickerData>) {

                                if (fileSize < (fileList[0].file.length() / 1024 ) && (fileSize.toInt() != 0)){

                                    val sizeUnite = if ( fileSize < 1000 ) "$fileSize KB" else "${ BigDecimal(fileSize.toDouble() / 1024).setScale(2, RoundingMode.HALF_EVEN) } MB"

                                    Toast.makeText(context,  "${context.getString(R.string.file_size_limit)}$sizeUnite${context.getString(R.string.file_size_limit_p2)}", Toast.LENGTH_LONG).show()
                                }else{
                                    setFieldFile(formElementInterface.formMakerFieldData.fieldName, fileList[0])
                                    loadPreview(formElementInterface)
                                }

                            }
                        })

                        FilePickerBottomDialog.newInstance(configs = filePickerConfigs, object :FilePickerBottomDialog.FilePickerRel{

                            override fun sendSelectedFiles(fileList: List<FilePickerData>) {

                                if (fileSize < (fileList[0].file.length() / 1024 ) && (fileSize.toInt() != 0)){

                                    val sizeUnite = if ( fileSize < 1000 ) "$fileSize KB" else "${ BigDecimal(fileSize.toDouble() / 1024).setScale(2, RoundingMode.HALF_EVEN) } MB"

                                    Toast.makeText(context,  "${context.getString(R.string.file_size_limit)}$sizeUnite${context.getString(R.string.file_size_limit_p2)}", Toast.LENGTH_LONG).show()
                                }else{
                                    setFieldFile(formElementInterface.formMakerFieldData.fieldName, fileList[0])
                                    loadPreview(formElementInterface)
                                }
                            }


                        })

                        if (!formElementInterface.fragmentNavigation.getCurrentFragmentName().orEmpty().contains("FilePicker")){
                            formElementInterface.fragmentNavigation.pushFragmentSaveCurrent(filePickerFragment as Fragment ,FragNavTransactionOptions.newBuilder()
                                .customAnimations(R.anim.slide_in_from_down, R.anim.slide_out_to_down,R.anim.slide_in_from_down, R.anim.slide_out_to_down).build())
                        }
                    }
                }
            })

            toolTip.isClickable  = true

            // The balloon is built again on each tap. Its lifecycleOwner is passed with
            // setLifecycleOwner so the balloon is tied to that owner's lifecycle.
            toolTip.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val balloon : Balloon = Balloon.Builder(context).apply {
                        setArrowSize(10)
                        setWidth(BalloonSizeSpec.WRAP)
                        setHeight(BalloonSizeSpec.WRAP)
                        setCornerRadius(15f)
                        setMarginRight(15)
                        setMarginLeft(15)
                        // The balloon closes by itself after 2000 ms, with no dismiss action
                        // needed.
                        setAutoDismissDuration(2000)
                        setAlpha(0.9f)
                        // barColor must be a string that Color.parseColor accepts. Otherwise
                        // parseColor throws when the tooltip is tapped.
                        if (barColor != null) setBackgroundColor(Color.parseColor(barColor))
                        else setBackgroundColorResource(R.color.white)
                        setBalloonAnimation(BalloonAnimation.FADE)
                        setPadding(5)
                        setTextColor(ContextCompat.getColor(context, R.color.white))
                        setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                        setLifecycleOwner(lifecycleOwner)
                        setText(formElementInterface.formMakerFieldData.describtion)

                    }.build()

                    balloon.show(toolTip)
                }

            })

        // Restores the upload indicator from the stored field value when the view is rebuilt.
        // "success" shows a green check, "loading" shows the pending spinner, and any other value,
        // including null, shows the red rotated close icon.
        if ((getFieldValue(formElementInterface.formMakerFieldData.fieldName) as String?) == "success"){

            fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.GONE

            fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).visibility = View.GONE

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).visibility    = View.VISIBLE

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).rotation = 0f

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setImageDrawable(
                ContextCompat.getDrawable(formElementInterface.context, R.drawable.ic_baseline_check_circle_24))

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setColorFilter(
                ContextCompat.getColor(formElementInterface.context, R.color.green_400))

        }else if( (getFieldValue(formElementInterface.formMakerFieldData.fieldName) as String?) == "loading") {

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).visibility    = View.GONE

            fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.VISIBLE

        }else{

            fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.GONE

            fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).visibility = View.GONE

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).visibility    = View.VISIBLE

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).rotation = 45f

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setImageDrawable(ContextCompat.getDrawable(formElementInterface.context,  R.drawable.ic_close_filled))

            fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setColorFilter(ContextCompat.getColor(formElementInterface.context, R.color.red_400))

        }

        // Compression progress shows the circular bar and the compress animation. Null values are
        // ignored.
        formElementInterface.formMakerViewModel.compressProgress.get(formMakerFieldData.fieldName)?.observe(formElementInterface.lifecycleOwner,object :Observer<Float>{

            override fun onChanged(progressValue: Float?) {
                if (progressValue != null){
                    val value = progressValue.toFloat()
                    fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.GONE
                    fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).visibility = View.VISIBLE
                    fileInputLay.findViewById<LottieAnimationView>(R.id.lottie_compress_process).visibility = View.VISIBLE
                    // The Float progress is cut to an Int for the bar, so 45.7 is shown as 45.
                    fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).setProgress(value.toInt())
                }
            }

        })


        // Upload progress hides the compress animation and shows the upload animation. Because of
        // this, a compress update followed by an upload update switches between the two
        // animations.
        formElementInterface.formMakerViewModel.uploadingProgress.get(formMakerFieldData.fieldName)?.observe(formElementInterface.lifecycleOwner, object : Observer<Int> {

            override fun onChanged(progressValue: Int?) {
                if (progressValue != null) {
                    val value = progressValue.toInt()
                    fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.GONE
                    fileInputLay.findViewById<LottieAnimationView>(R.id.lottie_compress_process).visibility = View.GONE
                    fileInputLay.findViewById<LottieAnimationView>(R.id.lottie_upload_process).visibility = View.VISIBLE
                    fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).visibility = View.VISIBLE

                    // A value lower than the one already shown first resets the bar to 0 and then
                    // sets the new value. A higher or equal value is set directly. Either way, the
                    // bar ends at the received value.
                    if (fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).progress > value){
                        fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).progress = 0
                        fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).progress = value
                    }else{
                        fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).progress = value
                    }

                }
            }

        })

        // This stream is shared by every file field in the form, so each update is checked against
        // this field's name before anything changes.
        formElementInterface.formMakerViewModel.sendFormFileStatus.observe(
            formElementInterface.lifecycleOwner,object : Observer<Resource<Pair<String, String?>>>{

                override fun onChanged(resource: Resource<Pair<String, String?>>) {
                    // A Resource whose data is null never matches, so such updates are ignored by
                    // every file field.
                    if(resource.data?.first == filedName){
                        when(resource){
                            is Resource.Success -> {
                                fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.GONE
                                fileInputLay.findViewById<LottieAnimationView>(R.id.lottie_compress_process).visibility = View.GONE
                                fileInputLay.findViewById<LottieAnimationView>(R.id.lottie_upload_process).visibility = View.GONE
                                fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).visibility = View.GONE
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).visibility    = View.VISIBLE
                                // The rotation is reset to 0 because the error state and the
                                // initial non-success state rotate the same button by 45 degrees.
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).rotation = 0f
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setImageDrawable(
                                    ContextCompat.getDrawable(formElementInterface.context, R.drawable.ic_baseline_check_circle_24))

                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setColorFilter(
                                    ContextCompat.getColor(formElementInterface.context, R.color.green_400))
                            }

                            is Resource.Error -> {
                                fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.GONE
                                fileInputLay.findViewById<LottieAnimationView>(R.id.lottie_compress_process).visibility = View.GONE
                                fileInputLay.findViewById<LottieAnimationView>(R.id.lottie_upload_process).visibility = View.GONE
                                fileInputLay.findViewById<ProgressBar>(R.id.pb_circle_progress).visibility = View.GONE
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).visibility    = View.VISIBLE
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).rotation = 45f
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setImageDrawable(ContextCompat.getDrawable(formElementInterface.context,  R.drawable.ic_close_filled))
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setColorFilter(ContextCompat.getColor(formElementInterface.context, R.color.red_400))


                            }

                            is Resource.Loading -> {
                                // While loading, the clear button is hidden, so the file cannot be
                                // removed in the middle of an upload.
                                fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).visibility    = View.GONE
                                fileInputLay.findViewById<ProgressBar>(R.id.pb_pending_upload_file).visibility = View.VISIBLE

                            }
                        }
                    }

                }

            }
        )


        // In module mode, the label is hidden, inner margins are zeroed, the text is centered, and
        // only an 8 dp bottom margin is kept on the root.
        if (formElementInterface.moduleMode) {
            rootLayout.setMargins(0 , 0 , 0 , context.dip2px(8.0f).toInt())

            labelCnt.visibility = View.GONE

            textInputCnt.setMargins(0, 0, 0, 0)

            textInput.setMargins(0, 0, 0, 0)

            tvFileName.gravity = Gravity.CENTER

            textInput.gravity = Gravity.CENTER

        }

        // The parent is emptied first, so it holds only this element's layout after construction.
        formElementInterface.parentView.removeAllViews()
        formElementInterface.parentView.addView(fileInputLay)
        formElementInterface.parentView.invalidate()
        formElementInterface.parentView.requestLayout()

        // Registers this instance under its field name. This is done before enableField,
        // disableField and validateField run.
        addToFormElementMap(formMakerFieldData.fieldName, this)

        // The enabled state follows formEnable at construction time.
        if (formElementInterface.formMakerViewModel.formEnable)
            enableField()
        else
            disableField()

        // A pending validation entry for this field is consumed. It is removed from the map, and
        // validateField runs once against the new views, so any required-field error is shown
        // again.
        if (viewModel.formElementValidationMap.containsKey(formMakerFieldData.fieldName)) {
            viewModel.formElementValidationMap.remove(formMakerFieldData.fieldName)
            validateField()
        }

    }

    /**
     * Switches the field from the hint to the preview of the stored file. For images and videos it
     * shows a loaded thumbnail; for documents and voice files it shows a type icon. It also
     * attaches the clear-button listener. It must run only after a file has been stored for the
     * field: the two call paths are the getFieldFile check in init and a call right after
     * setFieldFile.
     */
    private fun loadPreview(formElementInterface: FormElementInterface) {

        val fieldData = getFieldFile(formElementInterface.formMakerFieldData.fieldName)

        fileInputLay.findViewById<TextView>(R.id.tv_form_text).visibility    = View.GONE
        fileInputLay.findViewById<LinearLayout>(R.id.ll_file_preview).visibility    = View.VISIBLE

        // Throws if no file is stored, which is why both call paths store or check a file first.
        when (fieldData!!.filePickType){

            FilePickType.IMAGE_FILE, FilePickType.VIDEO_FILE -> {
                fileInputLay.findViewById<ImageView>(R.id.imv_ic_type).visibility    = View.GONE
                fileInputLay.findViewById<CircleImageView>(R.id.imv_media_preview).visibility    = View.VISIBLE
                fileInputLay.findViewById<CircleImageView>(R.id.imv_media_preview).loadImage(formElementInterface.context, fieldData.file)
                fileInputLay.findViewById<TextView>(R.id.tv_file_name).text = fieldData.file.name
            }

            else ->{
                fileInputLay.findViewById<ImageView>(R.id.imv_ic_type).visibility    = View.VISIBLE
                fileInputLay.findViewById<CircleImageView>(R.id.imv_media_preview).visibility    = View.GONE
                // Only documents and voice files get an icon and a name. Any other pick type keeps
                // the name text it already had, and validateField reads that text.
                when (fieldData.filePickType){
                    FilePickType.DOCUMENT_FILE -> {
                        fileInputLay.findViewById<ImageView>(R.id.imv_ic_type).setImageResource(R.drawable.ic_file)
                        fileInputLay.findViewById<TextView>(R.id.tv_file_name).text = fieldData.file.name
                    }
                    FilePickType.VOICE_FILE -> {
                        fileInputLay.findViewById<ImageView>(R.id.imv_ic_type).setImageResource(R.drawable.ic_audio)
                        fileInputLay.findViewById<TextView>(R.id.tv_file_name).text = fieldData.file.name
                    }
                    else ->{}
                }

            }

        }

        // The listener is replaced on each preview load. Clearing empties tvFileName, which makes
        // a required field fail validateField again.
        fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // After a successful upload, the stored value is "success" and the file can no
                // longer be removed from here.
                if ((getFieldValue(formElementInterface.formMakerFieldData.fieldName) as String?) != "success"){
                    removeFieldFile(formElementInterface.formMakerFieldData.fieldName)
                    tvFileName.text = ""
                    fileInputLay.findViewById<TextView>(R.id.tv_form_text).visibility    = View.VISIBLE
                    fileInputLay.findViewById<LinearLayout>(R.id.ll_file_preview).visibility    = View.GONE
                }

            }
        })
    }

    /**
     * A required field counts as filled when the preview shows a non-empty file name. Fields that
     * are not required always pass, and their error text is left unchanged.
     */
    override fun validateField(): Boolean {
        if ( required){
            if (tvFileName.text.length == 0){
                showError(errorText, context.getString(R.string.required_field))
                return false
            }else{
                hideError(errorText)
            }
        }

        return true
    }

    /**
     * Only the hint text and the clear button are disabled. The preview container stays clickable
     * and relies on its own formEnable check.
     */
    override fun disableField() {
        fileInputLay.findViewById<TextView>(R.id.tv_form_text).isEnabled = false
        fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).isEnabled = false
    }

    /**
     * Enables the hint text and the clear button again. Whether tapping them has any effect still
     * depends on formEnable and the stored upload status.
     */
    override fun enableField() {
        fileInputLay.findViewById<TextView>(R.id.tv_form_text).isEnabled = true
        fileInputLay.findViewById<ImageButton>(R.id.imv_clear_preview).isEnabled = true
    }

}
