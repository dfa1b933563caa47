/*
 * Drives the app's entry screen: an optional splash video, phone login with an SMS code,
 * registration with an optional embedded profile form, and a first-time data download before
 * MainActivity opens. Start-up is a chain of LiveData observers: globalSync stores profile,
 * settings and templates, the setting may then fetch the additional form, and loginInfo lets
 * checkSplashType skip straight to MainActivity. Login runs requestCodeMsg, checkPermission and
 * loginUser, then confirmLoginCode once six digits are present. Sync data starts getZip and
 * getImageZip; their unzips lead to startIntro and callBack, which records the login and calls
 * startMain.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.request.DownloadRequest
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import ir.hamsaa.persiandatepicker.Listener
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog
import ir.hamsaa.persiandatepicker.util.PersianCalendar
import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_login_motion.*
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.certificate
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getVersionCode
import org.welvoria.school.controller.extention.initGetPainDataWorker
import org.welvoria.school.controller.extention.initSMSReceiver
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.setAvatarPicUrl
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.extention.showPermissionMessage
import org.welvoria.school.controller.utils.painandgain.painCheckBmi
import org.welvoria.school.controller.utils.painandgain.painInsertPainProfile
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.AppVersionEntity
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.LoginInfo
import org.welvoria.school.model.Update
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.painandgain.DataType
import org.welvoria.school.model.painandgain.PainApiData
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.mvvm.data.models.constants.BIRTH_DATE
import org.welvoria.school.mvvm.data.models.constants.FAMILY
import org.welvoria.school.mvvm.data.models.constants.NAME
import org.welvoria.school.mvvm.data.models.constants.REMAIN
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.KeyValue
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerData
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerEventData
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.models.local.profile.ProfileAdditional
import org.welvoria.school.mvvm.data.repository.formmaker.FormMakerRepository
import org.welvoria.school.mvvm.other.enums.FormInputTypes
import org.welvoria.school.mvvm.other.enums.KeyValueTable
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.UpdateActivity
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerFragment
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerViewModel
import org.welvoria.school.mvvm.util.DownTimer
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.util.Zip.IZipCallback
import org.welvoria.school.mvvm.util.Zip.ZipManager
import org.welvoria.school.view.fragment.authentication.IntroFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.runOnUiThread
import org.joda.time.Interval
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * Implements OnItemSelectedListener for the access-group spinner, Listener for the Persian date
 * picker, and FragmentNavigation. The FragmentNavigation members have empty bodies, so hosted
 * fragments can call navigation methods without any effect here.
 */
class WelcomeActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    Listener, BaseFragment.FragmentNavigation {

    /**
     * Theme colour taken from each non-null setting. setStyles applies it only when it begins with
     * "#" and does not contain "trans", so a null or other value leaves the default styling in
     * place.
     */
    private var barColor: String? = null
    /**
     * Replaced by a fresh instance on each runTimer call; destroyTimer pauses and cancels
     * whichever instance is current at that moment.
     */
    var downTimer = DownTimer()
    private val radioItems = HashMap<Int, View>()
    /**
     * Read by the register button: while false and the additional form is shown inline,
     * registration waits until the embedded form holds values.
     */
    var register = false
    /**
     * Persian date text built by onDateSelected, such as "1375/03/09". The birth date sent with
     * the code is read back from preferences under BIRTH_DATE, not from this field.
     */
    var birthDate: String? = null
    /**
     * Set by setUpRegisterView only when the server lists more than one access group.
     * registerValidate passes it to the view model together with the spinner's selected title.
     */
    var accessGroups: List<AccessGroups> = ArrayList()
    lateinit var viewModel: WelcomeViewModel
    private lateinit var formViewModel: FormMakerViewModel
    private var settingGetRetry = 0
    /**
     * True after globalSync fails and false after it succeeds. A null setting schedules
     * settingFailureRunnable only while this is true.
     */
    private var apiFail = false
    /**
     * Armed by the first back press on the base screen and cleared 2000 ms later; a second press
     * inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Raw resource id of the splash video, or 0 when the package has none. A value of 0 sends
     * onPause, onResume and checkSplashType down their no-video paths.
     */
    var videoId = 0
    /**
     * Set once loginInfo emits. With a splash video, checkSplashType waits until both this and
     * videoComplete are true.
     */
    private var apiSuccess = false
    var forceLocal = true
    /**
     * Delay in ms before leaving the splash when there is no video: 1500 for a logged-in user,
     * 2000 before the welcome motion runs.
     */
    var splashDuration = 0L
    /**
     * True after the video ends, or at once when the splash event was recorded less than an hour
     * ago.
     */
    var videoComplete = false
    /**
     * True when stored login info exists; checkSplashType then goes straight to MainActivity
     * instead of showing the login panel.
     */
    private var isLogin = false
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Assigned first in onCreate and used to hide the keyboard before submits and navigation.
     */
    lateinit var imm: InputMethodManager

    /**
     * Guards callBack so the image unzip calls it once, whether onProgress reaches 100 or onFinish
     * fires first. It also gates the percentage text of the image download.
     */
    var zipDownloadCompleted = false
    /**
     * Archive name from the latest sync payload, set in getSyncData before the downloads start.
     */
    private var fileName = ""
    /**
     * Status of the image archive: "downloading" when a download starts, "error" when it fails.
     */
    var zipImageDownloadingStatus = "complete"
    /**
     * Last picked date; the picker opens on it the next time.
     */
    private var calendar: PersianCalendar = PersianCalendar()

    /**
     * Built from the global sync payload, saved through the view model, and handed to the data
     * workers in runGetDataWorkers.
     */
    private var profile = Profile()

    var profileAdditionalId : Int? = 0
    /**
     * Form structure from the additional-profile API. setUpRegisterView removes FILE inputs from
     * it before embedding the form.
     */
    var profileAdditionalFormData: FormMakerData? = null
    /**
     * Values the embedded form holds when the user presses continue; empty means the form blocks
     * registration.
     */
    var profileAdditionalMapData: MutableMap<String, String> = HashMap()
    /**
     * Parsed from the setting's profileAdditional JSON. A null object or a profileFormId of "0"
     * means no additional form is configured.
     */
    var profileAdditional: ProfileAdditional? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The secure flag is set before the view exists, so the window's content is kept out of
        // screenshots and non-secure displays from the first frame.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_motion)
        imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Both repositories share the app-wide database, which must already be open: the !! throws
        // if MApp.database is null.
        val repository = WelcomeRepository(MApp.database!!)
        val factory =
            BaseViewModelFactory(MApp.applicationContext() as Application, repository)
        val repositoryForm = FormMakerRepository(MApp.database!!)
        val formFactory =
            BaseViewModelFactory(MApp.applicationContext() as Application, repositoryForm)
        viewModel = factory.create(WelcomeViewModel::class.java)
        formViewModel = formFactory.create(FormMakerViewModel::class.java)

        // The error message is set before any request, so the view model has text to report on the
        // first failure.
        viewModel.errorMsg = getString(R.string.send_error)
        // Splash handling starts before the sync request, so the video can play while globalSync
        // is in flight. The screen leaves the splash only after both sides have reported through
        // checkSplashType.
        checkSplashAndPlay()
        viewModel.globalSync()


        // Observers are attached after globalSync is fired. LiveData hands its latest value to an
        // observer when it becomes active, so a result that is already in is still delivered.
        observeLoginResponse()
        observeSetting()
        observeCodeConfirmResponse()
        observeSendAdditionalProfileForm()
        observeGetAdditionalProfileFormValues()
        observeSyncDataRes()
        observeLoginInfo()
        observeGlobalSync()
        observeProfileAdditional()

        iv_wrong_phone_number.setOnClickListener {
            et_phone_number_input?.text?.clear()
        }
        iv_check_phone_number.setOnClickListener {
            requestCodeMsg()
        }
        // Resending resets isMessageReceived, so the next SET_REGISTER_CODE event fills the code
        // boxes again.
        tv_sms_resend_waiting.setOnClickListener {
            tv_sms_resend_waiting.text = "در حال ارسال . . ."
            viewModel.isMessageReceived.postValue(false)

            loginUser()
        }

        et_phone_number_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The SMS receiver is registered only while the input ends with the digit one, Latin
            // or Persian, and is unregistered otherwise; API 26 and above use the M variants.
            // Exceptions from registering or unregistering are swallowed, so typing never crashes.
            override fun afterTextChanged(s: Editable?) {
                try {
                    if (s.toString().endsWith("1") || s.toString().endsWith("۱")) {
                        MApp.indexIsOne = true
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            initSMSReceiver.registerM(WeakReference(this@WelcomeActivity))
                        } else {
                            initSMSReceiver.register(WeakReference(this@WelcomeActivity))
                        }
                    } else {
                        MApp.indexIsOne = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            initSMSReceiver.unregisterM()
                        } else {
                            initSMSReceiver.unregister()
                        }
                    }
                } catch (e: Exception) {

                }
            }
        })
        // A second watcher on the same field; both watchers run on every change.
        et_phone_number_input.addTextChangedListener(PhoneNumberTextWatcher(this))


        // The birth-date row is shown only when the package name contains the checked marker;
        // registerValidate applies the same check when it validates the date.
        if (packageName.contains("PainAndGain")) {
            ll_birth_date_cnt.visibility = View.VISIBLE
            ll_birth_date_cnt.setOnClickListener {
                // The picker opens on the last chosen date and allows years 1300 to 1400 of the
                // Persian calendar.
                val picker = PersianDatePickerDialog(this)
                    .setInitDate(calendar, true)
                    .setTodayButtonVisible(true)
                    .setShowInBottomSheet(true)
                    .setMinYear(1300)
                    .setMaxYear(1400)
                    .setListener(
                        this
                    )
                picker.show()

            }
        }


        // Both edit links return the motion layout to its start state, where the phone number can
        // be entered again.
        tv_register_edit_mobile_number.setOnClickListener {
            motion_layout_login.transitionToStart()
        }
        tv_edit_mobile_number.setOnClickListener {
            motion_layout_login.transitionToStart()
        }
        // Skipping cancels only the image download; the database archive keeps downloading while
        // startIntro runs.
        btn_skip_to_app.setOnClickListener {
            downloadImgZipReq?.cancel()
            startIntro()
        }
        // The keyboard is hidden only after the number passes validation, so after an error the
        // user can keep typing.
        btn_login_continue.setOnClickListener {
            if (validateMobileNumber()) {
                imm.hideSoftInputFromWindow(
                    cl_container_login.windowToken,
                    0
                )
                requestCodeMsg()
            }
        }
        btn_register_continue.setOnClickListener {
            // The edit link is disabled on the first press, even when the press is then rejected
            // because the embedded form is empty.
            tv_register_edit_mobile_number.isClickable = false
            var shouldContinue = true
            if (
                !register &&
                profileAdditional != null &&
                profileAdditionalFormData != null &&
                profileAdditional?.profileShowType == 1
            ) {
                // A new number (register false) has the inline additional form (show type 1), so
                // registration continues only after the form fragment holds at least one value.
                profileAdditionalMapData =
                    FormMakerFragment.getMapValues()

                shouldContinue = profileAdditionalMapData.isNotEmpty()
            }

            if (shouldContinue) {
                imm.hideSoftInputFromWindow(
                    cl_container_login.windowToken,
                    0
                )
                registerValidate()
            }
        }

        // Manual counterpart of setAutomaticCodeSend with the same request parts; nothing is sent
        // until all six boxes show a character.
        btn_login_submit_code.setOnClickListener {
            imm.hideSoftInputFromWindow(
                cl_container_login.windowToken,
                0
            )
            if (codeIsThere()) {
                // Name, family and birth date come from preferences written by registerValidate.
                // An empty birth date is sent as a null part rather than an empty field.
                val birthDateValue = MSharePk.getString(
                    this,
                    BIRTH_DATE,
                    ""
                )
                val birthDate: RequestBody? = if (birthDateValue.isNullOrEmpty()) null else
                    RequestBody.create(
                        "text/plain".toMediaTypeOrNull(),
                        birthDateValue
                    )
                viewModel.confirmLoginCode(
                    RequestBody.create(
                        "text/plain".toMediaTypeOrNull(),
                        et_code.text?.toString()?.trim()!!
                    ),
                    RequestBody.create(
                        "text/plain".toMediaTypeOrNull(),
                        MSharePk.getString(
                            this,
                            NAME,
                            ""
                        )!!
                    ),
                    RequestBody.create(
                        "text/plain".toMediaTypeOrNull(),
                        MSharePk.getString(
                            this,
                            FAMILY,
                            ""
                        )!!
                    ),
                    birthDate
                )
            }
        }

        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Spreads the code over six boxes, chosen by the current length. Lengths 0 or above 6
            // clear every box. At length 6, with the code panel shown, the code is styled and
            // submitted, so typing "48213" and then "7" sends the request without a button press.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("editTextChar", "length : ${sequence?.length}")
                val data = sequence?.toString()!!.replace(" ", "")
                when (sequence.length) {
                    1 -> {
                        tv_code_1.text = data[0].toString()
                        tv_code_2.text = ""
                        tv_code_3.text = ""
                        tv_code_4.text = ""
                        tv_code_5.text = ""
                    }
                    2 -> {
                        tv_code_1.text = data[0].toString()
                        tv_code_2.text = data[1].toString()
                        tv_code_3.text = ""
                        tv_code_4.text = ""
                        tv_code_5.text = ""
                    }
                    3 -> {
                        tv_code_1.text = data[0].toString()
                        tv_code_2.text = data[1].toString()
                        tv_code_3.text = data[2].toString()
                        tv_code_4.text = ""
                        tv_code_5.text = ""
                    }
                    4 -> {
                        tv_code_1.text = data[0].toString()
                        tv_code_2.text = data[1].toString()
                        tv_code_3.text = data[2].toString()
                        tv_code_4.text = data[3].toString()
                        tv_code_5.text = ""
                    }
                    5 -> {
                        tv_code_1.text = data[0].toString()
                        tv_code_2.text = data[1].toString()
                        tv_code_3.text = data[2].toString()
                        tv_code_4.text = data[3].toString()
                        tv_code_5.text = data[4].toString()
                        tv_code_6.text = ""
                    }
                    6 -> {
                        tv_code_1.text = data[0].toString()
                        tv_code_2.text = data[1].toString()
                        tv_code_3.text = data[2].toString()
                        tv_code_4.text = data[3].toString()
                        tv_code_5.text = data[4].toString()
                        tv_code_6.text = data[5].toString()
                        if (rl_login_inner_sec.visibility == View.VISIBLE) {
                            setStyles()
                            setAutomaticCodeSend()
                        }
                    }
                    else -> {
                        tv_code_1.text = ""
                        tv_code_2.text = ""
                        tv_code_3.text = ""
                        tv_code_4.text = ""
                        tv_code_5.text = ""
                        tv_code_6.text = ""
                    }
                }
            }
        })

        // Tapping the boxes resets their colour from an error or success state and focuses the
        // hidden input with the keyboard.
        ll_code_view.setOnClickListener {
            setCodeNormal()
            et_code.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInputFromWindow(
                et_code.applicationWindowToken,
                InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY
            )
        }
    }

    /**
     * Plays the splash only when a raw resource named splash exists and is not empty. The stored
     * APP_EVENT_SHOW_SPLASH time is compared with now: under 3,600,000 ms (one hour) the video is
     * skipped and marked complete, otherwise it plays. Joda's Interval throws when the end
     * precedes the start, so a future event time reaches the catch and plays the video. Without a
     * video the welcome container fades in over 300 ms.
     */
    private fun checkSplashAndPlay() {
        videoId = resources.getIdentifier("splash", "raw", packageName)
        if (videoId != 0 && resources.openRawResourceFd(videoId).use { it.declaredLength > 0 }) {
            if (videoId != 0) {
                viewModel.getSplashEvent(
                    AppEvents(0, "APP_EVENT_SHOW_SPLASH")
                )
                viewModel.splashAppEvent.observe(this, Observer {
                    it?.let { it1 ->
                        val formatter = SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa")
                        val date1: Date? = formatter.parse(it1.eventData)
                        date1?.let { date ->
                            try {
                                val t1 = date.time
                                val calendar: Calendar = Calendar.getInstance()
                                val t2 = calendar.timeInMillis
                                val interval = Interval(t1, t2)
                                if (interval.toDurationMillis() < 3600000) {
                                    videoComplete = true
                                    checkSplashType()
                                } else playSplash()
                            } catch (e: Exception) {
                                playSplash()
                            }
                        } ?: run {
                            playSplash()
                        }
                    } ?: run {
                        playSplash()
                    }
                })
            }
        } else {
            ll_container.animate().alpha(1f).setDuration(300).withStartAction {
                ll_container.visibility = View.VISIBLE
                fl_splash.visibility = View.GONE
            }
        }
    }

    /**
     * Fades the splash frame in over 100 ms and only then sets the video URI and starts playback.
     * On completion it marks videoComplete and rechecks whether the screen may leave the splash.
     */
    private fun playSplash() {
        fl_splash.animate().alpha(1f).setDuration(100).withStartAction {
        }.withEndAction {
            splash_video?.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + videoId))
            splash_video?.setOnCompletionListener {
                videoComplete = true
                checkSplashType()
            }
            splash_video?.start()
        }
    }

    /**
     * EventBus registration follows onStart and onStop, so intro and SMS events posted while the
     * activity is stopped are not delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Runs on the main thread. "IntroEnds" proceeds to callBack. "SET_REGISTER_CODE" fills the
     * code only while isMessageReceived is false and then posts true, so a repeated SMS is ignored
     * until a resend or a back press resets the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        val contents = event.contents
        when (event.message) {
            "IntroEnds" -> {
                callBack()
            }
            "SET_REGISTER_CODE" -> {
                val code = contents.toString()
                if (viewModel.isMessageReceived.value == false) {
                    setCode(code)
                    viewModel.isMessageReceived.postValue(true)
                }
            }
        }
    }

    /**
     * Setting the text fires the code watcher, which fills the boxes and, at six characters, may
     * submit automatically.
     */
    private fun setCode(code: String) {
        et_code.text?.clear()
        et_code.setText(code)
        btn_login_submit_code.isClickable = true
    }


    var netMessageRunnable: Runnable = NetMessageRunnable(this)

    var messageRunnable: Runnable = MessageRunnable(this)

    /**
     * Retry tasks posted on mHandler one second after a failure. Each caller removes pending
     * copies first, so only one retry of each kind is queued.
     */
    private var settingFailureRunnable: Runnable = Runnable(SettingFailureCallback(
        this
    ))
    private var getAdditionalProfileFormValuesFailureRunnable: Runnable =
        AdditionalProfileFormValuesFailureRunnable(this)
    private var sendAdditionalProfileFormFailureRunnable: Runnable =
        SendProfileFailureRunnable(this)
    private var additionalProfileFailureRunnable: Runnable = AdditionalProfileFailureRunnable(
        this
    )
    private var internetConnectionMessageRunnable: Runnable =
        NetMessageRunnable(this)
    /**
     * Created with no arguments, so it is bound to the looper of the thread that builds the
     * activity; it carries the one-second retry posts.
     */
    var mHandler = Handler()

    /**
     * Runs only when the package name contains the marker. It performs the BMI check and the
     * profile insert, then queues three data workers for food categories, serving units and
     * exercise categories, each keyed by the stored mobile number and the current profile.
     */
    private fun runGetDataWorkers() {
        if (packageName.contains("PainAndGain")) {
            painCheckBmi()
            painInsertPainProfile()
            initGetPainDataWorker(
                PainApiData(
                    "http://api.example/Api/Flow/MapProcess/103?withData=false",
                    getMobile(this), DataType.FOOD_CATEGORY
                ), profile
            )
            initGetPainDataWorker(
                PainApiData(
                    "http://api.example/Api/Flow/MapProcess/105?withData=false",
                    getMobile(this), DataType.SERVING_UNIT
                ), profile
            )
            initGetPainDataWorker(
                PainApiData(
                    "http://api.example/Api/Flow/MapProcess/102?withData=false",
                    getMobile(this), DataType.EXERCISE_CATEGORY
                ), profile
            )
        }
    }

    /**
     * The video is suspended while paused and resumed in onResume; without a video nothing is
     * touched.
     */
    override fun onPause() {
        if (videoId != 0) {
            splash_video?.suspend()
        }
        super.onPause()
    }

    /**
     * Without a video, each resume replays the main welcome transition with its listener, which
     * fades the phone-entry panel in when it finishes.
     */
    override fun onResume() {
        super.onResume()
        if (videoId != 0) {
            splash_video?.resume()
        } else {
            ll_container.setTransition(R.id.main_welcome_motion)
            ll_container.setTransitionListener(mainMotionTransitionListener)
            ll_container.transitionToEnd()
        }
    }

    /**
     * Four cases, in order. On the code panel with the submit button visible, back resets the SMS
     * flag and the timer and fades back to the first panel. On the register form, or on the sync
     * screen before the intro, a dialog offers to leave and finish. Otherwise a second press
     * within 2000 ms exits.
     */
    override fun onBackPressed() {

        if (rl_login_inner_sec.visibility == View.VISIBLE && btn_login_submit_code.visibility == View.VISIBLE) {
            viewModel.isMessageReceived.postValue(false)
            destroyTimer()
            this@WelcomeActivity.rl_login_inner_sec.animate().alpha(0f).setDuration(500)
                .withEndAction {
                    rl_login_inner_sec.visibility = View.GONE
                    // Invoked as a function after the fade, once the code panel is gone.
                    ShowFirstLoginPanel(this@WelcomeActivity)()
                }

        } else if (this@WelcomeActivity.rl_register.visibility == View.VISIBLE) {
            showMessage(
                this,
                null,
                getString(R.string.exit_from_signin),
                getString(R.string.register_later),
                getString(R.string.cancel),
                {
                    this@WelcomeActivity.finish()
                }
            )
        } else if (this@WelcomeActivity.rl_login_inner_sec.visibility == View.VISIBLE &&
            this@WelcomeActivity.tv_data_sync_state.visibility == View.VISIBLE &&
            this@WelcomeActivity.intro_container.visibility != View.VISIBLE
        ) {

            showMessage(
                this,
                null,
                getString(R.string.exit_from_signin),
                getString(R.string.register_later),
                getString(R.string.cancel),
                {
                    this@WelcomeActivity.finish()
                }
            )
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.exit_again), Toast.LENGTH_SHORT).show()
            // The reset posted after 2000 ms is what limits the double-press window.
            Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * Called from video completion and from the loginInfo observer, so it must cope with running
     * before the other side has reported. With a video nothing happens until apiSuccess and
     * videoComplete are both true; then a logged-in user goes to MainActivity and a new user sees
     * the splash fade out over 500 ms. Without a video the choice is delayed instead: 1500 ms to
     * MainActivity or 2000 ms to the welcome motion. Any exception is ignored.
     */
    fun checkSplashType() {
        try {
            if (videoId != 0 && resources.openRawResourceFd(videoId).use { it.declaredLength > 0 }) {
                if (videoId != 0 && apiSuccess && videoComplete) {
                    if (isLogin) {
                        startMain()
                    } else {
                        fl_splash.setVisibility(View.VISIBLE)
                        fl_splash.animate().alpha(0f).setDuration(500).withEndAction {
                            fl_splash.setVisibility(View.GONE)
                        }
                    }
                }
            } else {
                if (isLogin) {
                    splashDuration = 1500
                    Handler().postDelayed(
                        {
                            startMain()
                        }, splashDuration.toLong()
                    )
                } else {
                    splash_video.visibility = View.GONE
                    splashDuration = 2000
                    Handler().postDelayed(
                        {
                            ll_container.setTransition(R.id.main_welcome_motion)
                            ll_container.setTransitionListener(mainMotionTransitionListener)
                            ll_container.transitionToEnd()
                        }, splashDuration.toLong()
                    )
                }
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Every loginInfo emission restyles the buttons, marks the API side ready and records whether
     * a stored login exists before rechecking the splash.
     */
    private fun observeLoginInfo() {
        viewModel.loginInfo.observe(this, Observer {
            setStyles()
            apiSuccess = true
            if (it != null) {
                isLogin = true
                checkSplashType()

            } else {
                isLogin = false
                checkSplashType()
            }
        })
    }

    /**
     * Empties the six visible boxes without touching et_code.
     */
    fun codeFieldsClear(){
        tv_code_1.text = ""
        tv_code_2.text = ""
        tv_code_3.text = ""
        tv_code_4.text = ""
        tv_code_5.text = ""
        tv_code_6.text = ""
    }

    /**
     * Submits the code as soon as the sixth character appears, with the same parts as the manual
     * button; setStyles runs both before and after the request.
     */
    private fun setAutomaticCodeSend() {
        imm.hideSoftInputFromWindow(
            cl_container_login.windowToken,
            0
        )
        setStyles()
        if (codeIsThere()) {
            val birthDateValue = MSharePk.getString(
                this,
                BIRTH_DATE,
                ""
            )
            val birthDate: RequestBody? = if (birthDateValue.isNullOrEmpty()) null else
                RequestBody.create(
                    "text/plain".toMediaTypeOrNull(),
                    birthDateValue
                )
            viewModel.confirmLoginCode(
                RequestBody.create(
                    "text/plain".toMediaTypeOrNull(),
                    et_code.text?.toString()?.trim()!!
                ),
                RequestBody.create(
                    "text/plain".toMediaTypeOrNull(),
                    MSharePk.getString(
                        this,
                        NAME,
                        ""
                    )!!
                ),
                RequestBody.create(
                    "text/plain".toMediaTypeOrNull(),
                    MSharePk.getString(
                        this,
                        FAMILY,
                        ""
                    )!!
                ),
                birthDate
            )
            setStyles()
        }
    }


    /**
     * Image archive request. The skip button cancels it through this reference, while the error
     * paths cancel it by its tag.
     */
    var downloadImgZipReq: DownloadRequest? = null


    /**
     * Counts non-connection failures of the image download across calls and is never reset here.
     * The first and second such failures schedule a retry; the third reaches 3 and stops retrying.
     */
    var imageDownloadRetry = 0

    /**
     * Two sources feed the same handling: the one-shot setting result and the live settings query.
     * A non-null setting sets barColor and then either fetches the additional profile form, when
     * one is configured, or requests loginInfo. A null setting after a failed globalSync schedules
     * settingFailureRunnable in one second; before any failure a null is ignored.
     */
    private fun observeSetting() {
        viewModel.setting
            .observe(this, Observer {
                if (it != null) {
                    barColor = it.barColor
                    if (profileAdditional != null && profileAdditional?.profileFormId != "0") {
                        // profileFormId must be a decimal string here; toInt throws on anything
                        // else.
                        viewModel.getProfileAdditionalForm(profileAdditional?.profileFormId!!.toInt())
                    } else {
                        viewModel.getLoginInfo()
                    }
                } else {
                    if (apiFail) {
                        mHandler.removeCallbacks(settingFailureRunnable)
                        mHandler.postDelayed(settingFailureRunnable, 1000L)
                    }
                }
            })
        viewModel.getLiveSettings()
            .observe(this, Observer {
                if (it != null) {
                    barColor = it.barColor
                    if (profileAdditional != null && profileAdditional?.profileFormId != "0") {
                        viewModel.getProfileAdditionalForm(profileAdditional?.profileFormId!!.toInt())
                    } else {
                        viewModel.getLoginInfo()
                    }
                } else {
                    if (apiFail) {
                        mHandler.removeCallbacks(settingFailureRunnable)
                        mHandler.postDelayed(settingFailureRunnable, 1000L)
                    }
                }
            })

    }



    /**
     * On success the form structure is kept in memory for setUpRegisterView and stored under
     * PROFILE_ADDITIONAL_STRUCTURE, and loginInfo is requested even when data is null. An error
     * schedules additionalProfileFailureRunnable after one second.
     */
    private fun observeProfileAdditional() {
        viewModel.additionalProfileFormData.observe(this, Observer { form ->
            when (form) {

                is Resource.Loading -> {
                }
                is Resource.Success -> {
                    form.data?.let {
                        profileAdditionalFormData = it.formMakerData
                        val data = KeyValueData()
                        data.keyData = KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value
                        data.valueData = Gson().toJson(it.formMakerData)
                        viewModel.upsertKeyValueData(data)
                    }
                    viewModel.getLoginInfo()

                }

                is Resource.Error -> {
                    mHandler.removeCallbacks(additionalProfileFailureRunnable)
                    mHandler.postDelayed(additionalProfileFailureRunnable, 1000L)

                }


            }
        })
    }

    /**
     * A successful sync with jsonData is written to the database through getGlobalSyncData, which
     * ends by requesting the setting. On error apiFail is set first, so the setting observer
     * retries if no stored setting exists, and the stored setting is requested so start-up can
     * continue from local data.
     */
    private fun observeGlobalSync() {
        viewModel.globalSync.observe(this, Observer {
            when (it) {
                is Resource.Loading -> {
                }

                is Resource.Success -> {
                    apiFail = false
                    it.data?.jsonData?.let { it1 -> getGlobalSyncData(it1) }
                }
                is Resource.Error -> {
                    apiFail = true
                    viewModel.getSetting()
                }
                else -> {

                }
            }
        })
    }

    /**
     * Unpacks the sync payload in a fixed order: update, remaining count, profile, settings, db
     * version, menus, templates, rows and children. The keys read without a has check must be
     * present, because JsonObject.get returns null for a missing member and the following asString
     * or asInt then throws. Templates and rows are replaced by empty lists when their keys are
     * missing, while children are replaced only when present.
     */
    private fun getGlobalSyncData(data: JsonElement) {

        val jsonObject = Gson().fromJson(data, JsonObject::class.java)
        val update = Gson().fromJson(jsonObject["update"], Update::class.java)
        // appUpdate is set only for a newer version code; checkAppUpgrade checks it before acting,
        // so an equal or older update shows nothing.
        if (update.versionCode > getVersionCode()
        )
            AppSchema.instance.appUpdate = update
        checkAppUpgrade(update)
        MSharePk.putLong(MApp.applicationContext(), REMAIN, jsonObject["remaining"].asLong)
        val avatarUrl = setAvatarPicUrl(jsonObject["pic"].asString)
        // score arrives as a string and is converted with toInt; the fifth argument is always "0".
        profile = Profile(
            jsonObject["fname"].asString,
            jsonObject["lname"].asString,
            avatarUrl,
            jsonObject["score"].asString.toInt(),
            "0",
            jsonObject["appuserId"].asInt,
            jsonObject["deviceId"].asInt
        )
        AppSchema.instance.userProfile = profile
        viewModel.insertAndUpdate(profile)
        val setting = Gson().fromJson(jsonObject["setting"].toString(), Settings::class.java)
        // The raw profileAdditional JSON is parsed for this screen and also saved under
        // PROFILE_ADDITIONAL_INFO.
        if (!setting.profileAdditional.isNullOrEmpty()) {
            profileAdditional =
                Gson().fromJson(setting.profileAdditional!!, ProfileAdditional::class.java)

            val data = KeyValueData()
            data.keyData = KeyValueTable.PROFILE_ADDITIONAL_INFO.value
            data.valueData = setting.profileAdditional!!
            viewModel.upsertKeyValueData(data)
        }
        // A default extraData JSON is filled in when the server sends none.
        if (setting.extraData.isNullOrEmpty()) {
            setting.extraData =
                "{\"yearEl\":\"year\",\"monthEl\":\"month\",\"dayEl\":\"day\",\"hoursEl\":\"hours\",\"minutesEl\":\"minutes\",\"secondsEl\":\"seconds\",\"millisEl\":\"millis\",\"worldClockApi:\":\"https://script.googleusercontent.com/macros/echo?user_content_key=YOUR_USER_CONTENT_KEY&lib=YOUR_LIBRARY_ID\",\"plusView\":0,\"plusLike\":0}"
        }
        // coinName falls back to the localised score label.
        if (setting.coinName.isNullOrEmpty()) {
            setting.coinName = MApp.applicationContext().getString(R.string.score)
        }
        // profileAdditional must be assigned before these calls, because the setting observer
        // triggered by getSetting reads it to choose between the additional form and loginInfo.
        viewModel.deleteAndInsertSettings(setting)
        viewModel.getSetting()

        // updateTips is stored as the database version string.
        AppSchema.instance.dbVersion = jsonObject["updateTips"].asString
        val drawers = Gson().fromJson(jsonObject["menus"].toString(), Array<Drawer>::class.java).toList()
        viewModel.deleteAndInsertDrawers(drawers)
        val templates = ArrayList<Template>()
        if (jsonObject.has("template"))
            templates.addAll(Gson().fromJson(jsonObject["template"].asJsonArray, Array<Template>::class.java).toList())
        // forceLocal keeps its previous value, initially true, when the key is absent.
        if (jsonObject.has("forceLocal"))
            forceLocal = jsonObject["forceLocal"].asBoolean

        viewModel.deleteAndUpdateTemplates(templates)
        val rows = ArrayList<TemplateRows>()
        if (jsonObject.has("rows"))
            rows.addAll(Gson().fromJson(jsonObject["rows"].asJsonArray, Array<TemplateRows>::class.java).toList())

        viewModel.deleteAndUpdateTemplateRows(rows)
        if (jsonObject.has("childes")) {
            val childes = ArrayList<TemplateChildes>()

            childes.addAll(
                Gson().fromJson(jsonObject["childes"].asJsonArray, Array<TemplateChildes>::class.java).toList()
            )
            viewModel.deleteAndUpdateTemplateChildes(childes)
        }

    }

    /**
     * Login responses are handled by a dedicated observer class that receives this activity.
     */
    private fun observeLoginResponse() {
        viewModel.login.observe(this, ObserveLoginResponseObserver(this))
    }


    /**
     * Database archive request; cancelled by tag on download errors and on unzip failure.
     */
    var downloadSyncZipReq: DownloadRequest? = null


    private fun observeCodeConfirmResponse() {
        viewModel.submitCode.observe(this, ObserveCodeConfirmResponseObserver(this))
    }

    /**
     * After the additional form is sent, the returned result is stored under
     * PROFILE_ADDITIONAL_FORM_RECORD_ID and the form's values are fetched for the same form id. An
     * error schedules a retry after one second.
     */
    private fun observeSendAdditionalProfileForm() {
        viewModel.sendAdditionalProfileFormResponse
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> {
                    }
                    is Resource.Success -> {
                        val record = it.data
                        record?.let{ d->
                            viewModel.upsertKeyValueData(
                                KeyValueData(
                                    0,
                                    KeyValueTable.PROFILE_ADDITIONAL_FORM_RECORD_ID.value,
                                    d.result!!
                                )
                            )
                        }

                        // profileAdditional must be set with a numeric profileFormId here; the !!
                        // and toInt throw otherwise.
                        viewModel.getProfileAdditionalFormByData(
                            profileAdditional?.profileFormId!!.toInt(),
                            0
                        )
                    }

                    is Resource.Error -> {
                        mHandler.removeCallbacks(sendAdditionalProfileFormFailureRunnable)
                        mHandler.postDelayed(sendAdditionalProfileFormFailureRunnable, 1000L)
                    }
                }
            })
    }

    /**
     * Stores the filled form structure under PROFILE_ADDITIONAL_STRUCTURE and then requests sync
     * data, whose result starts the archive downloads.
     */
    private fun observeGetAdditionalProfileFormValues() {
        viewModel.additionalProfileFormValues
            .observe(this, Observer {
                when (it) {
                    is Resource.Loading -> {
                    }
                    is Resource.Success -> {
                        val record = it.data
                        record?.let { d->
                            viewModel.upsertKeyValueData(
                                KeyValueData(
                                    0,
                                    KeyValueTable.PROFILE_ADDITIONAL_STRUCTURE.value,
                                    Gson().toJson(d.formMakerData)
                                )
                            )
                        }

                        viewModel.getSyncData()
                    }
                    is Resource.Error -> {
                        Handler().removeCallbacks(getAdditionalProfileFormValuesFailureRunnable)
                        Handler().postDelayed(getAdditionalProfileFormValuesFailureRunnable, 1000L)
                    }
                }
            })
    }

    /**
     * Sync results go to SyncDataObserver, which receives this activity.
     */
    private fun observeSyncDataRes() {
        viewModel.sync.observe(this, SyncDataObserver(this))
    }

    /**
     * fileName, folder and menus are required; accessId and access are optional and only logged
     * here. Any parsing failure shows the error text and requests sync data again, which repeats
     * until a payload parses.
     */
    fun getSyncData(dataToGo: JsonObject) {
        try {
            fileName = dataToGo.asJsonObject["fileName"].asString
            val folderName = dataToGo.asJsonObject["folder"].asString
            var accessId = 0
            if (dataToGo.asJsonObject.has("accessId")) {
                // accessId must be a JSON number: its toString of 12 is "12", which converts,
                // while a quoted string keeps its quotes and fails toInt.
                accessId = dataToGo.asJsonObject["accessId"].toString().toInt()
            }
            val drawers =
                Gson().fromJson(dataToGo.asJsonObject["menus"].toString(), Array<Drawer>::class.java).toList()
            var accessList: List<AccessGroups> = ArrayList()
            if (dataToGo.asJsonObject.has("access")) {
                accessList = Gson().fromJson(
                    dataToGo.asJsonObject["access"].asJsonArray,
                    Array<AccessGroups>::class.java
                ).toList()
            }
            GlobalScope.launch(Dispatchers.Main) {
                Log.d(
                    "syncData",
                    "accessId : $accessId menus : ${drawers.size} access : ${accessList.size} keys : ${dataToGo.keySet()}"
                )
            }
            Log.d("fileName", fileName)
            Log.d("folder", folderName)
            // The two archives are requested back to back and download in parallel.
            getZip(fileName, folderName)
            getImageZip(fileName, folderName)
        } catch (e: Exception) {
            tv_data_sync_state.text = "خطا در دریافت داده"
            viewModel.getSyncData()
        }
    }


    /**
     * For an inline additional form (show type 1) with loaded form data, embeds a
     * FormMakerFragment in flAdditionalProfileCnt. The fragment ignores the profile element and
     * the listed ignore ids and presets the profile element to an empty value. A spinner of
     * access-group titles appears only with more than one group; otherwise its container is
     * hidden.
     */
    fun setUpRegisterView(accessList: List<AccessGroups>) {
        val list = ArrayList<String>()
        if (profileAdditional != null && profileAdditional?.profileFormId != "0") {
            if (profileAdditional?.profileShowType == 1) {
                profileAdditionalFormData?.let {
                    // FILE inputs are removed from the stored form data itself, so later readers
                    // of profileAdditionalFormData see the filtered list too.
                    val data = it.data.filter {fld->
                        (fld.inputtype != FormInputTypes.FILE.value)
                    }.toMutableList()
                    it.data = data
                    val eventData = FormMakerEventData()
                    // A profileElId that is not a number is ignored as element 0.
                    val el = mutableListOf<Int>(
                        profileAdditional?.profileElId?.toIntOrNull() ?: 0
                    )
                    el.addAll(
                        profileAdditional!!.ignoreElementIds
                    )
                    eventData.ignoreEls = el
                    eventData.valueEls = listOf(KeyValue(profileAdditional!!.profileElId, ""))
                    val tr1 = supportFragmentManager.beginTransaction()
                    val fr1 = FormMakerFragment.Companion.newInstance(
                        fData = eventData,
                        formData = it,
                        moduleMode = true
                    )
                    tr1.replace(
                        R.id.flAdditionalProfileCnt,
                        fr1,
                        "additionalProfileFormFragment"
                    )
                    tr1.commit()
                }
            }
        }

        if (accessList.isNotEmpty() && accessList.size > 1) {
            accessGroups = accessList
            accessList.forEach {
                list.add(it.title)
            }
            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item, list
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            access_spinner.adapter = adapter
            access_spinner.onItemSelectedListener = this

        } else {
            fl_spinner_container.visibility = View.GONE
        }
    }

    /**
     * Downloads the image archive into obbDir and unzips it into LCIData; for fileName "pack.zip",
     * f is "pack" and the archive is obbDir/pack_img.zip. LCIData is wiped on every call, and with
     * force the archive is deleted as well. The screen is kept on until startIntro clears the
     * flag.
     */
    fun getImageZip(fileName: String = "", folder: String = "", force: Boolean = false) {

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        zipImageDownloadingStatus = "downloading"
        val f = fileName.replace(".zip", "")
        // The target must resolve inside obbDir, or the method stops and clears loadingHomeData
        // before touching any files.
        val basePath = "${MApp.applicationContext().obbDir}/${f}_img.zip"
        if (!isInObbDir(basePath)) {
            AppSchema.instance.loadingHomeData = false
            return
        }
        val filesFolder =
            MApp.applicationContext().obbDir.toString() + "/LCIData/"
        File(filesFolder).deleteRecursively()
        if (force) {
            File(basePath).deleteRecursively()
        }
        val destinationFile = File(filesFolder)
        if (!destinationFile.exists()) {
            destinationFile.mkdir()
        }
        try {
            certificate()
            // An archive already present and over one byte is not reused: the forced call deletes
            // it and downloads it again.
            if (File(basePath).isFile && File(
                    basePath
                ).length().toInt() > 1
            ) {
                if (File(basePath).isFile) {
                    getImageZip(fileName, folder, true)
                } else if (File(basePath).length().toInt() >= 1) {
                    downloadCompleted(fileName, folder)
                }
            } else {
                downloadImgZipReq = PRDownloader.download(
                    "${ApiService.baseUrl}api/download/GetBaseData/${f}_img.zip",
                    MApp.applicationContext().obbDir.toString(),
                    "${f}_img.zip"
                )
                    .setTag("downloadImgZipReq")
                    .build()
                downloadImgZipReq!!
                    .setOnStartOrResumeListener(OnStartOrResumeListener { })
                    .setOnPauseListener(OnPauseListener { })
                    .setOnCancelListener(OnCancelListener { })
                    .setOnProgressListener(OnProgressListener { progress ->
                        if (progress.currentBytes > 0 && progress.totalBytes > 0 && zipDownloadCompleted) {
                            // Integer percent, so 512000 of 2048000 bytes gives 25; the text
                            // changes only while zipDownloadCompleted is true.
                            val percent =
                                (progress.currentBytes * 100) / progress.totalBytes
                            tv_data_sync_state.text =
                                resources.getString(R.string.receiving_patch_data) + " " + percent.toString() + "%"
                        }
                    })
                    .start(object : OnDownloadListener {
                        override fun onDownloadComplete() {
                            imageDownloadComplete(fileName, folder)
                        }

                        // Connection errors retry after 1000 ms without limit; server and other
                        // errors retry only while imageDownloadRetry, after incrementing, stays
                        // below 3.
                        override fun onError(error: Error?) {
                            zipImageDownloadingStatus = "error"
                            if (error?.isConnectionError!!) {
                                Log.d("WelcomeLogs", "خطایی رخ داده است صبر برای تکمیل دانلود 2")
                                PRDownloader.cancel("downloadImgZipReq")
                                Handler().postDelayed({ getImageZip(fileName, folder, true) }, 1000)

                            } else if (error.isServerError) {
                                Log.d("WelcomeLogs", "خطایی رخ داده است صبر برای تکمیل دانلود 3")
                                PRDownloader.cancel("downloadImgZipReq")
                                imageDownloadRetry++
                                if (imageDownloadRetry < 3) {
                                    Handler().postDelayed({ getImageZip(fileName, folder, true) }, 1000)

                                }

                            } else {
                                Log.d("WelcomeLogs", "خطایی رخ داده است صبر برای تکمیل دانلود 4")
                                PRDownloader.cancel("downloadImgZipReq")
                                imageDownloadRetry++
                                if (imageDownloadRetry < 3) {
                                    Handler().postDelayed({ getImageZip(fileName, folder, true) }, 1000)
                                }

                            }
                        }
                    })
            }
        } catch (ex_getZipImage: Exception) {
            AppSchema.instance.loadingHomeData = false
        }
    }

    /**
     * Unzips obbDir/f_img.zip with the app key into LCIData. A missing, empty or non-.zip archive
     * is fetched again with force; an unzip error only resets the flag and cancels the download.
     */
    fun imageDownloadComplete(fileName: String, folder: String) {

        val f = fileName.replace(".zip", "")
        val zipFile = "${MApp.applicationContext().obbDir}/${f}_img.zip"
        if (!isInObbDir(zipFile)) return
        val extractPath =
            MApp.applicationContext().obbDir.toString() + "/LCIData/"
        if (File(zipFile).isFile && File(
                zipFile
            ).length().toInt() != 0 && File(
                zipFile
            ).name.endsWith(".zip")
        )
            ZipManager.unzip(
                zipFile,
                extractPath,
                MApp.dataParser.getAppKey(),
                object : IZipCallback {
                    override fun onStart() {
                        // Reset at the start of each unzip, so the 100-percent and finish
                        // callbacks below can call callBack once for this run.
                        zipDownloadCompleted = false
                        findViewById<TextView>(R.id.tv_data_sync_state).text =
                            getString(R.string.updating_images)
                    }
                    override fun onProgress(percentage: Int) {
                        if (percentage == 100 && !zipDownloadCompleted) {
                            zipDownloadCompleted = true
                            callBack()
                        }
                        findViewById<TextView>(R.id.tv_data_sync_state).text =
                            "${getString(R.string.unzip_imports)} ${percentage}%"
                    }
                    override fun onFinish() {
                        if (!zipDownloadCompleted) {
                            zipDownloadCompleted = true
                            callBack()
                        }
                    }

                    override fun onErrorOccurred() {
                        zipDownloadCompleted = false
                        PRDownloader.cancel("downloadImgZipReq")
                    }
                })
        else {
            PRDownloader.cancel("downloadImgZipReq")
            getImageZip(fileName, folder, true)
        }

    }

    /**
     * Can be called from the IO coroutine in updateDbProcess, so every view change is posted to
     * the UI thread. Shows IntroFragment when the parsed intro list has entries, whose end arrives
     * as the IntroEnds event; otherwise goes straight to callBack.
     */
    fun startIntro() {
        MApp.applicationContext().runOnUiThread {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
         if (MApp.dataParser.introList.isNotEmpty()) {
            MApp.applicationContext().runOnUiThread {
                intro_container.visibility = View.VISIBLE
                val transaction = supportFragmentManager.beginTransaction()
                val introFragment = IntroFragment.newInstance()
                transaction.add(ir.adminclasplus.dnaco.R.id.intro_container, introFragment, "introFragment")
                transaction.commit()

            }
        } else {
            callBack()
        }
    }


    /**
     * Downloads the database archive and unzips it into CpData through downloadCompleted. For
     * "pack.zip" it requests pack_Small.zip from the GetBaseData download path and saves it as
     * obbDir/pack.zip. The path check, the CpData wipe, the force delete and the existing-file
     * branch follow getImageZip.
     */
    fun getZip(fileName: String = "", folder: String = "", force: Boolean = false) {
        tv_data_sync_state.text = resources.getString(R.string.receiving_data)
        Log.d("WelcomeLogs", "شروع  متد دریافت زیپ ")

        var f = fileName.replace(".zip", "")
        // With an empty fileName the last entry of obbDir's listing is used, in whatever order
        // listFiles returns.
        if (fileName.isEmpty()) {
            val files = File("${MApp.applicationContext().obbDir}/").listFiles()
            if (files.isNotEmpty()) {
                files[files.size - 1].let { f = it.name.replace(".zip", "") }
            }
        }

        val basePath = "${MApp.applicationContext().obbDir}/${f}.zip"
        if (!isInObbDir(basePath)) {
            AppSchema.instance.loadingHomeData = false
            return
        }
        val filesFolder =
            MApp.applicationContext().obbDir.toString() + "/CpData/"
        File(filesFolder).deleteRecursively()
        if (force) {
            File(basePath).deleteRecursively()
        }
        val destinationFile = File(filesFolder)
        if (!destinationFile.exists()) {
            destinationFile.mkdir()
        }
        try {
            certificate()
            Log.d(
                "Status",
                "Filename : $fileName" + " Is Force ? $force" + " IsFile : ${File(basePath).isFile}" + " length : ${
                    File(basePath).length().toInt()
                }" + " basePath : $basePath"
            )
            // As in getImageZip, an existing archive over one byte is deleted through the forced
            // call and downloaded again.
            if (File(basePath).isFile && File(
                    basePath
                ).length().toInt() > 1
            ) {
                Log.d("WelcomeLogs", "فایل از قبل وجود داشته است  ")
                if (File(basePath).isFile) {
                    getZip(fileName, folder, true)
                } else if (File(basePath).length().toInt() >= 1) {
                    downloadCompleted(fileName, folder)
                }
            } else {
                Log.d("WelcomeLogs", "فایل از قبل وجود نداشته است ")
                downloadSyncZipReq = PRDownloader.download(
                    "${ApiService.baseUrl}api/download/GetBaseData/${f}_Small.zip",
                    MApp.applicationContext().obbDir.toString(),
                    "${f}.zip"
                )
                    .setTag("downloadSyncZipReq")
                    .build()
                // The percent uses integer division of the byte counts, as in the image download,
                // and is shown on every progress event.
                downloadSyncZipReq!!
                    .setOnStartOrResumeListener(OnStartOrResumeListener { })
                    .setOnPauseListener(OnPauseListener { })
                    .setOnCancelListener(OnCancelListener { })
                    .setOnProgressListener(OnProgressListener { progress ->
                        val percent =
                            (progress.currentBytes * 100) / progress.totalBytes
                        Log.d(
                            "StatusPercentage",
                            "Download onProgress Listener : $percent"
                        )

                        Log.d(
                            "Status",
                            "Download onProgress Listener : " + (progress.currentBytes / 1000) + " / " + progress.totalBytes
                        )
                        findViewById<TextView>(R.id.tv_data_sync_state).text =
                            resources.getString(R.string.receiving_data) + " " + percent.toString() + "%"
                    })
                    .start(object : OnDownloadListener {
                        override fun onDownloadComplete() {
                            downloadCompleted(fileName, folder)
                        }

                        // Every error type cancels by tag and retries with force after 1000 ms,
                        // with no limit on attempts.
                        override fun onError(error: Error?) {
                            if (error?.isConnectionError!!) {

                                Log.d("WelcomeLogs", "خطایی رخ داده است صبر برای تکمیل دانلود 0")
                                PRDownloader.cancel("downloadSyncZipReq")

                                Handler().postDelayed({
                                    Log.d(
                                        "WelcomeLogs",
                                        "خطایی رخ داده است صبر برای تکمیل دانلود 1"
                                    )
                                    getZip(fileName, folder, true)
                                }, 1000)

                            } else if (error.isServerError) {

                                Log.d("WelcomeLogs", "خطایی رخ داده است صبر برای تکمیل دانلود 2")
                                PRDownloader.cancel("downloadSyncZipReq")
                                Handler().postDelayed({ getZip(fileName, folder, true) }, 1000)

                            } else {

                                Log.d("WelcomeLogs", "خطایی رخ داده است صبر برای تکمیل دانلود 3")
                                PRDownloader.cancel("downloadSyncZipReq")
                                Handler().postDelayed({ getZip(fileName, folder, true) }, 1000)
                            }
                        }
                    })
            }
        } catch (ex_getZipImage: Exception) {
            AppSchema.instance.loadingHomeData = false
        }
    }

    /**
     * Unzips obbDir/f.zip into CpData and, on finish, runs updateDbProcess. An unzip error cancels
     * both downloads and restarts this archive with force; an empty or non-.zip file cancels and
     * requests sync data again; a missing file restarts getZip with force.
     */
    fun downloadCompleted(fileName: String, folder: String) {
        Log.d("WelcomeLogs", "دانلود تکمیل شده است $fileName")

        val f = fileName.replace(".zip", "")
        val zipFile = "${MApp.applicationContext().obbDir}/${f}.zip"
        if (!isInObbDir(zipFile)) return
        val extractPath = "${MApp.applicationContext().obbDir}/CpData/"
        // Takes the part before the first underscore: fileName "abc_12.zip" gives f "abc_12" and
        // CpData/abc_BaseData.txt.
        val appData = extractPath + f.split('_')[0] + "_BaseData.txt"
        if (File(zipFile).isFile) {

            Log.d("WelcomeLogs", "فایل زیپ وجود دارد  ")
            if (File(zipFile).length().toInt() != 0 &&
                File(zipFile)
                    .name.endsWith(".zip")
            ) {
                ZipManager.unzip(
                    zipFile,
                    extractPath,
                    MApp.dataParser.getAppKey(),
                    object :
                        IZipCallback {
                        override fun onStart() {
                            findViewById<TextView>(R.id.tv_data_sync_state).text =
                                getString(R.string.updating_data)
                        }

                        override fun onProgress(percentage: Int) {
                            findViewById<TextView>(R.id.tv_data_sync_state).text =
                                "${getString(R.string.unzip_imports)} $percentage%"
                        }

                        override fun onFinish() {
                            updateDbProcess(
                                appData,
                                extractPath,
                                fileName,
                                folder
                            )
                        }

                        override fun onErrorOccurred() {

                            Log.d(
                                "WelcomeLogs", "UNZIP خطایی رخ داده است"
                            )
                            PRDownloader.cancel("downloadSyncZipReq")
                            PRDownloader.cancel("downloadImgZipReq")
                            getZip(fileName, folder, true)
                        }
                    })
            } else {

                Log.d("WelcomeLogs", "فایل با خطا دانلود شده است صبر برای تکمیل دانلود ")
                PRDownloader.cancel("downloadSyncZipReq")
                viewModel.getSyncData()
            }
        } else {
            Log.d("WelcomeLogs", "فایل وجود ندارد - صبر برای تکمیل انلود 1 ثانیه   ")
            getZip(fileName, folder, true)
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The trailing separator keeps a sibling such as obb2 from matching obb, and the obb
     * directory itself does not match.
     */
    private fun isInObbDir(path: String): Boolean {
        val base = MApp.applicationContext().obbDir.canonicalFile
        return File(path).canonicalFile.path.startsWith(base.path + File.separator)
    }

    /**
     * When the extracted folder holds files, stores "0" under the key held in
     * AppSchema.instance.serverDbVersion, rebuilds the tables on the IO dispatcher and then starts
     * the intro. An empty folder restarts getZip without force.
     */
    fun updateDbProcess(
        dbPath: String,
        zipFileExtractPath: String,
        fileName: String,
        folder: String
    ) {
        val extractDir = File(zipFileExtractPath)
        val files = extractDir.listFiles()
        if (files.isNotEmpty()) {
            MSharePk.putString(
                MApp.applicationContext(),
                AppSchema.instance.serverDbVersion, "0"
            )
            val database = MApp.database!!
            database.appDao


            // Runs off the main thread; startIntro posts its own view work back to the UI thread.
            GlobalScope.launch(Dispatchers.IO) {
                val appDatabase = MApp.database!!
                val dao = appDatabase.appDao
                // One transaction holds the drops of every table readCpBaseTables lists and the
                // commands from each extracted file, so an exception rolls back the drops and the
                // rebuild together.
                appDatabase.runInTransaction {
                    dao.readCpBaseTables().forEach {
                        appDatabase.query(
                            "DROP TABLE IF EXISTS $it",
                            null
                        )
                    }
                    extractDir.listFiles()?.forEach { dbFile ->
                        MApp.executeExternalDbCommands(dbFile.path, extractDir.path)
                    }
                }
                startIntro()
            }

        } else getZip(fileName, folder)
    }


    /**
     * Posts to the UI thread whichever thread calls it. Stores a LoginInfo with the typed phone
     * number and status "registered", hides the keyboard and starts MainActivity.
     */
    fun callBack() {
        this@WelcomeActivity.runOnUiThread {


            tv_data_sync_state.text = resources.getString(R.string.ready_to_enter)

            val loginInfo = LoginInfo(0, et_phone_number_input.text.toString(), "registered")
            viewModel.insertLoginInfo(loginInfo)
            imm.hideSoftInputFromWindow(
                cl_container_login.windowToken,
                0
            )
            startMainActivity()
        }
    }

    /**
     * The login flag key includes versionName, so each app version keeps its own flag; the version
     * code is stored as the app-version row with id 1.
     */
    private fun startMainActivity() {
        MSharePk.putBoolean(
            this,
            "hasLogin${MApp.packageInfo!!.versionName}",
            true
        )
        val appVersionEntity = AppVersionEntity()
        appVersionEntity.id = 1
        appVersionEntity.appVersion = MApp.packageInfo!!.versionCode.toString()
        viewModel.insertAppVersion(appVersionEntity)
        startMain()
    }

    /**
     * isFinishing guards a second call, for example when both the image unzip and the intro end
     * reach here: finish from the first call makes later calls do nothing.
     */
    fun startMain() {
        if (!isFinishing) {
            initSendLogWorker(0, LogType.Open, LogPosition.Main)
            runGetDataWorkers()
            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
            finish()
        }
    }


    /**
     * Navigation requests from hosted fragments do nothing here; fragments are added only through
     * direct transactions.
     */
    override fun getCurrentFragmentName(): String {
        return ""
    }

    override fun setActiveFragmentName() {}
    override fun pushFragment(fragment: Fragment) {}
    override fun pushFragmentSaveCurrent(
        fragment: Fragment,
        transactionOptions: FragNavTransactionOptions?
    ) {
    }

    override fun popFragment(transactionOptions: FragNavTransactionOptions?) {}

    /**
     * The chosen group is read from the spinner at submit time instead.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, item: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    /**
     * Checks name, then family, then, for the marker package, that a birth date was picked, and
     * shows the first error found. An unpicked date is detected by the label still equalling
     * title_birth_date. On success it passes the access group, saves the fields for the code
     * request and fades from the first panel to the code panel.
     */
    private fun registerValidate() {

        if (!et_register_name.text!!.isEmpty()) {
            if (!et_register_family.text!!.isEmpty()) {
                if (et_register_birthday_date.text == getString(R.string.title_birth_date) &&
                    packageName.contains("PainAndGain")
                ) {
                    showMessage(
                        this@WelcomeActivity,
                        null,
                        getString(R.string.error_birthDate),
                        getString(R.string.yes),
                        null,
                        null
                    )
                    return
                } else {
                    // Several groups send the spinner's selected title, exactly one sends its own
                    // title, and none skips the group check.
                    if (!accessGroups.isNullOrEmpty() && accessGroups.size > 1)
                        viewModel.checkAccessGroup(accessGroups, access_spinner.selectedItem.toString())
                    else if (!accessGroups.isNullOrEmpty() && accessGroups.size == 1)
                        viewModel.checkAccessGroup(
                            accessGroups,
                            accessGroups[0].title
                        )
                    // These preferences are what both code-submit paths read back, so they must be
                    // written before the code panel appears.
                    MSharePk.putString(this, NAME, et_register_name.text.toString().trim())
                    MSharePk.putString(this, FAMILY, et_register_family.text.toString().trim())
                    MSharePk.putString(
                        this,
                        BIRTH_DATE,
                        et_register_birthday_date.text.toString()
                    )
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

                    rl_login_inner_first.animate().alpha(0f).setDuration(500).withStartAction {

                    }.withEndAction {
                        showIcon()
                        this@WelcomeActivity.rl_login_inner_first.visibility = View.GONE
                        loading_register_submit.visibility = View.GONE
                        btn_register_continue.visibility = View.VISIBLE

                        this@WelcomeActivity.rl_login_inner_sec.visibility = View.VISIBLE
                        tv_mobile_number.text = et_phone_number_input.text.toString()

                        rl_login_inner_sec.animate().alpha(1f).setDuration(500)
                    }
                }
            } else
                showMessage(
                    this@WelcomeActivity,
                    null,
                    getString(R.string.error_family),
                    getString(R.string.yes),
                    null,
                    null
                )
        } else
            showMessage(
                this@WelcomeActivity,
                null,
                getString(R.string.error_name),
                getString(R.string.yes),
                null,
                null
            )
    }

    /**
     * Accepts input of at least 11 characters that begins with "09"; an 11-character entry
     * starting with 09 passes, a 10-character one fails with mobile_error. The characters are not
     * otherwise checked.
     */
    fun validateMobileNumber(): Boolean {
        if (et_phone_number_input.text!!.length >= 11 && et_phone_number_input.text!!.isNotEmpty() && et_phone_number_input.text!!.startsWith(
                "09"
            )
        )
            return true
        showMessage(
            this@WelcomeActivity,
            null,
            getString(R.string.mobile_error),
            getString(R.string.yes),
            null,
            null
        )
        return false
    }

    /**
     * Saves the number to AppSchema and to preferences under mobileNumber and clears any earlier
     * code before the permission step.
     */
    fun requestCodeMsg() {
        AppSchema.instance.mobile = et_phone_number_input.text.toString()
        MSharePk.putString(
            this,
            "mobileNumber",
            et_phone_number_input.text.toString()
        )
        et_code.text?.clear()
        checkPermission()
    }

    /**
     * The login request goes out whether RECEIVE_SMS is granted or denied, so the permission never
     * blocks login; on denial the dialog listener also shows its message.
     */
    private fun checkPermission() {
        val _object: PermissionListener =
            DialogOnDeniedPermissionListener.Builder
                .withContext(this)
                .withTitle(getString(R.string.sms))
                .withMessage(getString(R.string.login_permission_msg))
                .withButtonText(getString(R.string.yes))
                .withIcon(R.drawable.permission_ic_sms)
                .build()
        val perl: PermissionListener =
            CompositePermissionListener(
                _object,
                object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        loginUser()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        loginUser()
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest?,
                        token: PermissionToken?
                    ) {
                    }
                })

        // Without the permission, an explanatory dialog comes first and Dexter runs only from its
        // button; with it, Dexter runs at once.
        if (ContextCompat.checkSelfPermission(
                this@WelcomeActivity,
                Manifest.permission.RECEIVE_SMS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionMessage(
                this,
                getString(R.string.sms),
                getString(R.string.login_permission_msg),
                "",
                listOf(R.drawable.permission_ic_sms),
                getString(R.string.allow_permission),
                {
                    Dexter.withContext(this@WelcomeActivity)
                        .withPermission(Manifest.permission.RECEIVE_SMS)
                        .withListener(perl).check()
                }
            )
        } else {

            Dexter.withContext(this@WelcomeActivity)
                .withPermission(Manifest.permission.RECEIVE_SMS)
                .withListener(perl).check()
        }
    }

    /**
     * Logs the request action through a worker before asking the view model to send the code.
     */
    fun loginUser() {
        initSendLogWorker(0, LogType.Action, LogPosition.RequestCode)
        viewModel.login()
    }


    /**
     * Pads month and day to two digits, so year 1375, month 3, day 9 becomes "1375/03/09"; the
     * picked calendar also becomes the picker's next initial date.
     */
    override fun onDateSelected(calendar: PersianCalendar?) {
        calendar?.let {
            this.calendar = it
            val month =
                if (it.persianMonth.toString().count() == 1) "0${it.persianMonth}" else it.persianMonth.toString()
            val day =
                if (it.persianDay.toString().count() == 1) "0${it.persianDay}" else it.persianDay.toString()
            birthDate = "${it.persianYear}/${month}/${day}"
            et_register_birthday_date.text = birthDate

        }
    }

    override fun onDismissed() {
    }

    /**
     * Acts only when appUpdate is set and the version code is newer. A forced upgrade opens
     * UpdateActivity at once with the Update passed as Serializable; otherwise a yes/no dialog
     * opens it on confirm. This activity is not finished, so start-up continues behind it.
     */
    private fun checkAppUpgrade(updateData: Update) {
        if (AppSchema.instance.appUpdate != null) {
            if (updateData.versionCode > getVersionCode()) {
                if (updateData.forceUpgrade) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR)
                    val updateIntent = Intent(this, UpdateActivity::class.java)
                    updateIntent.putExtra("updateData", updateData as Serializable)
                    startActivity(updateIntent)
                } else {
                    showMessage(
                        this,
                        null,
                        getString(R.string.update_permission_msg),
                        getString(R.string.yes),
                        getString(R.string.no),
                        {
                            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR)
                            startActivity(Intent(this, UpdateActivity::class.java)
                                .putExtra("updateData", updateData as Serializable))
                        }
                    )
                }
            }
        }
    }

    /**
     * One GradientDrawable with a 70 dp radius, a 2 dp stroke in barColor and a transparent fill
     * is shared by four backgrounds, so a later change to it shows on all of them.
     */
    fun setStyles() {
        barColor?.let { color ->
            if (!color.contains("trans") && color.startsWith("#")) {
                val roundShape = GradientDrawable()
                roundShape.shape = GradientDrawable.RECTANGLE
                roundShape.cornerRadius = dip2px(this, 70f).toFloat()
                roundShape.setStroke(dip2px(this, 2f), Color.parseColor(color))
                roundShape.setColor(0x00000000)
                fl_login_continue.background = roundShape
                btn_login_continue.setTextColor(Color.parseColor(color))
                fl_btn_login_submit_code.background = roundShape
                btn_login_submit_code.setTextColor(Color.parseColor(color))
                btn_register_continue.setTextColor(Color.parseColor(color))
                btn_skip_to_app.setTextColor(Color.parseColor(color))
                btn_skip_to_app.background = roundShape
                ll_register_continue.background = roundShape

                cl_et_phone_input.strokeColor = Color.parseColor(color)
            }
        }
    }

    /**
     * Reverses the current motion transition back to its start.
     */
    fun showIcon() {
        ll_container.transitionToStart()
    }

    /**
     * Swaps the main listener for the logo listener before running the logo transition, so the
     * phone-panel fade does not run when it ends.
     */
    fun hideIcon() {
        ll_container.removeTransitionListener(mainMotionTransitionListener)
        ll_container.setTransition(R.id.logo_welcome_motion)
        ll_container.setTransitionListener(logoMotionTransitionListner)
        ll_container.transitionToEnd()
    }

    /**
     * When the main welcome transition completes, the phone-entry panel fades in over 500 ms.
     */
    val mainMotionTransitionListener: MotionLayout.TransitionListener = object : MotionLayout.TransitionListener {
        override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
            rl_login_inner_first.animate().alpha(1f).setDuration(500)
        }

        override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}
        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}
        override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
    }
    /**
     * Listener used only for the logo transition that hideIcon starts.
     */
    val logoMotionTransitionListner: MotionLayout.TransitionListener = LogoMotionTransitionListener()

    /**
     * Starts a 45,000 ms countdown with 1,000 ms ticks for the resend link. Each tick disables the
     * link and shows whole seconds left, so 32,500 ms shows 32. On finish the link becomes
     * clickable with its border and the submit area reappears.
     */
    fun runTimer() {
        downTimer = DownTimer()
        downTimer.setTotalTime(45000L)
        downTimer.setIntervalTime(1000L)
        downTimer.start()
        downTimer.setTimerLiener(object : DownTimer.TimeListener {
            override fun onFinish() {
                try {
                    downTimer.cancel()
                    fl_btn_login_submit_code.visibility = View.VISIBLE
                    tv_sms_resend_waiting.isClickable = true
                    tv_sms_resend_waiting.background =
                        ContextCompat.getDrawable(
                            this@WelcomeActivity,
                            R.drawable.curve_greyback_stroke
                        )
                    tv_sms_resend_waiting.setText("درخواست ارسال مجدد کد ")

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onInterval(remainTime: Long) {
                try {

                    tv_sms_resend_waiting.background =
                        ContextCompat.getDrawable(
                            this@WelcomeActivity,
                            R.drawable.transparent
                        )
                    tv_sms_resend_waiting.isClickable = false
                    val time = (remainTime / 1000).toString()
                    tv_sms_resend_waiting.text = " ارسال مجدد بعد از $time ثانیه "

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

        })
    }

    /**
     * Stops the current countdown and clears the resend text. The 90,000 ms total it sets only
     * matters if this same instance starts again, since runTimer creates a new one.
     */
    fun destroyTimer() {
        downTimer.pause()
        downTimer.cancel()
        downTimer.setTotalTime(90000L)
        downTimer.setIntervalTime(1000L)
        tv_sms_resend_waiting.text = ""
    }

    /**
     * Turns all six digits and their underlines red.
     */
    fun setCodeError() {
        tv_code_1.setTextColor(ContextCompat.getColor(this, R.color.red_600))
        tv_code_2.setTextColor(ContextCompat.getColor(this, R.color.red_600))
        tv_code_3.setTextColor(ContextCompat.getColor(this, R.color.red_600))
        tv_code_4.setTextColor(ContextCompat.getColor(this, R.color.red_600))
        tv_code_5.setTextColor(ContextCompat.getColor(this, R.color.red_600))
        tv_code_6.setTextColor(ContextCompat.getColor(this, R.color.red_600))
        view_1.setBackgroundColor(ContextCompat.getColor(this, R.color.red_600))
        view_2.setBackgroundColor(ContextCompat.getColor(this, R.color.red_600))
        view_3.setBackgroundColor(ContextCompat.getColor(this, R.color.red_600))
        view_4.setBackgroundColor(ContextCompat.getColor(this, R.color.red_600))
        view_5.setBackgroundColor(ContextCompat.getColor(this, R.color.red_600))
        view_6.setBackgroundColor(ContextCompat.getColor(this, R.color.red_600))
    }

    /**
     * Restores black digits and underlines, used when the boxes are tapped.
     */
    private fun setCodeNormal() {
        tv_code_1.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        tv_code_2.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        tv_code_3.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        tv_code_4.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        tv_code_5.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        tv_code_6.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        view_1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
        view_2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
        view_3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
        view_4.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
        view_5.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
        view_6.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
    }

    /**
     * Turns all six digits and their underlines green.
     */
    fun setSuccessCode() {
        tv_code_1.setTextColor(ContextCompat.getColor(this, R.color.green_600))
        tv_code_2.setTextColor(ContextCompat.getColor(this, R.color.green_600))
        tv_code_3.setTextColor(ContextCompat.getColor(this, R.color.green_600))
        tv_code_4.setTextColor(ContextCompat.getColor(this, R.color.green_600))
        tv_code_5.setTextColor(ContextCompat.getColor(this, R.color.green_600))
        tv_code_6.setTextColor(ContextCompat.getColor(this, R.color.green_600))
        view_1.setBackgroundColor(ContextCompat.getColor(this, R.color.green_600))
        view_2.setBackgroundColor(ContextCompat.getColor(this, R.color.green_600))
        view_3.setBackgroundColor(ContextCompat.getColor(this, R.color.green_600))
        view_4.setBackgroundColor(ContextCompat.getColor(this, R.color.green_600))
        view_5.setBackgroundColor(ContextCompat.getColor(this, R.color.green_600))
        view_6.setBackgroundColor(ContextCompat.getColor(this, R.color.green_600))
    }

    /**
     * True only when all six boxes hold a character, which the code watcher fills only at length
     * six.
     */
    private fun codeIsThere(): Boolean {
        if (tv_code_1.text.isNotEmpty() && tv_code_2.text.isNotEmpty() && tv_code_3.text.isNotEmpty() && tv_code_4.text.isNotEmpty() && tv_code_5.text.isNotEmpty() && tv_code_6.text.isNotEmpty()
        ) {
            return true
        }
        return false
    }

}
