/*
 * Shows a user's profile screen (name, score, picture, access-group label, and switches for the
 * video-call and call-history options) and routes its buttons to navigation, group, history and
 * logout actions. The profile comes from the companion field, which onCreateView restores from the
 * arguments before building the view model. onViewCreated then wires the views and registers
 * LiveData observers that write into them. Toggling the video-call setting mutates the settings
 * object held by mainViewModel and posts it, and one observer both dims the history row and stores
 * the settings. Navigation requests leave as EventBus posts, and LoadAppEvent messages arrive only
 * between onStart and onStop.
 */
package org.welvoria.school.view.fragment.content.drawer

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.createPicProfileRand
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.utils.setSelectedAccess
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.enums.painandgain.Gender
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.data.repository.profile.ProfileRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeActivity
import org.welvoria.school.mvvm.ui.fragment.profile.ProfileViewModel
import org.welvoria.school.mvvm.util.Reformating
import org.welvoria.school.mvvm.util.viewUtils.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileFragment : BaseFragment() {

    private var imageFile: File? = null

    lateinit var viewModel: ProfileViewModel


    /**
     * The literal "pic" means no picture. initUI and onResume fall back to it when profile.pic is
     * null, and load an image only when picUrl differs from it and is non-empty.
     */
    private var picUrl: String = "pic"

    /**
     * Passed to setSelectedAccess when INIT_PROFILE_ACCESS_LIST arrives; nothing here changes it
     * from 0.
     */
    private var prevAccess = 0
    private var gender: Gender = Gender.MALE
    private var maleAccessId: Int = 1148
    private var femaleAccessId: Int = 1149


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the view exists so the companion profile is assigned by the time
        // onViewCreated reaches initUI.
        restoreProfile(arguments)
        // The !! throws if MApp.database has not been set up before this fragment creates its
        // view.
        val profileDatabase = MApp.database!!
        val profileRepository = ProfileRepository(profileDatabase)
        val profile_factory =
            BaseViewModelFactory(MApp.applicationContext() as Application, profileRepository)
        // create is called directly rather than through ViewModelProvider, so the instance is not
        // kept in the fragment's ViewModelStore and each onCreateView requests a new one.
        viewModel = profile_factory.create(ProfileViewModel::class.java)

        return inflater.inflate(R.layout.layout_new_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUI must run before the observers because they write into views it configures.
        // observeProfileSettings registers last, and LiveData hands it the current settings at
        // once, so the history row state and the upsert are applied immediately even without a
        // change.
        initSendLogWorker(0, LogType.Action, LogPosition.Profile)
        initUI()
        observeProfile()
        observeSelectedAccessGroup()
        observeProfileSettings()

    }

    private fun initUI() {

        // Dims the history row at start when the video-call icon is off; the settings observer
        // later keeps its alpha and clickability in step with the flag.
        mainViewModel.baseProfileSettings.value?.let {
            if (!it.showVideoCallIcon) {
                enableCallHistory(false)
            }
        }

        mainViewModel.baseSettings.value?.let { setting ->
            if (!setting.showMessageIcon) {
                requireView().findViewById<ImageView>(R.id.line_history).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).visibility =
                    View.GONE

            }
        }

        // Unlike the safe calls above, !! requires baseSettings, and on the next line
        // baseProfileSettings.showVideoCallIcon, to hold values. The video-call row is shown only
        // when showMessageIcon is true.
        if (mainViewModel.baseSettings.value?.showMessageIcon!!) {
            requireView().findViewById<ConstraintLayout>(R.id.llShowVideoCallBtnContainer).visibility =
                View.VISIBLE
            // The initial state is set before the listener is attached, so it does not trigger
            // onCheckedChanged or a post.
            requireView().findViewById<SwitchCompat>(R.id.swShowVideoCallSetting).isChecked =
                mainViewModel.baseProfileSettings.value?.showVideoCallIcon!!

            requireView().findViewById<SwitchCompat>(R.id.swShowVideoCallSetting)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        val profileSettings = mainViewModel.baseProfileSettings.value
                        if (profileSettings != null) {
                            // Mutates the same object the LiveData holds, then posts it so
                            // observers run on the main thread and the new flag is stored.
                            profileSettings.showVideoCallIcon = isChecked
                            mainViewModel.baseProfileSettings.postValue(profileSettings)
                        }
                    }
                })

            requireView().findViewById<ConstraintLayout>(R.id.llShowVideoCallBtnContainer)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        videoCallSettingClick()
                    }

                })
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.llShowVideoCallBtnContainer).visibility =
                View.GONE
        }


        requireView().findViewById<ConstraintLayout>(R.id.ll_edit_btn_container).setOnClickListener {
            // These three buttons only post events; the fragment does not handle them itself.
            EventBus.getDefault().post(PushEvent("EditProfile"))
        }

        requireView().findViewById<ConstraintLayout>(R.id.ll_sign_out_container)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    logout()
                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.ll_group_btn_container).setOnClickListener {
            EventBus.getDefault().post(Event("GROUP_PROFILE", ""))
        }

        requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).setOnClickListener {
            EventBus.getDefault().post(Event("CALL_HISTORY_PROFILE", ""))
        }

        // Same loading as in onResume. The default avatar view is hidden in the callback loadImage
        // runs before success, so it stays visible if loading fails.
        picUrl = profile.pic ?: "pic"
        if (picUrl != "pic") {
            if (picUrl.isNotEmpty()) {
                requireView().findViewById<CircleImageView>(R.id.imv_profile_pic).loadImage(
                    requireActivity(),
                    createPicProfileRand(picUrl),
                    null,
                    callbackBeforeSuccess = {
                        requireView().findViewById<ImageView>(R.id.imv_profile_avatar)?.visibility =
                            View.GONE
                    })
            }
        }


    }

    private fun videoCallSettingClick() {
        val profileSettings = mainViewModel.baseProfileSettings.value
        if (profileSettings != null) {
            // Flips the flag in place. Setting isChecked below also fires the switch listener, so
            // the same object is posted once from there and once here.
            profileSettings.showVideoCallIcon = !profileSettings.showVideoCallIcon
            requireView().findViewById<SwitchCompat>(R.id.swShowVideoCallSetting).isChecked =
                profileSettings.showVideoCallIcon
            mainViewModel.baseProfileSettings.postValue(profileSettings)
        }
    }

    /**
     * Fades to alpha 1 or 0.3 over 200 ms and changes clickable and focusable only in the end
     * action, so the row still takes taps during the fade.
     */
    private fun enableCallHistory(isEnable: Boolean) {
        if (isEnable)
            requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).animate().alpha(1f)
                .setDuration(200).withEndAction {
                    requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).isClickable =
                        true
                    requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).isFocusable =
                        true
                }
        else
            requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).animate().alpha(0.3f)
                .setDuration(200).withEndAction {
                    requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).isClickable =
                        false
                    requireView().findViewById<ConstraintLayout>(R.id.ll_history_btn_container).isFocusable =
                        false
                }


    }

    /**
     * Every delivery, including the one on registration, calls upsertProfileSettings, whether or
     * not the settings changed.
     */
    private fun observeProfileSettings() {
        mainViewModel.baseProfileSettings.observe(viewLifecycleOwner, Observer {
            it?.let {
                enableCallHistory(it.showVideoCallIcon)
                viewModel.upsertProfileSettings(it)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun observeSelectedAccessGroup() {
        // Starts the load whose result arrives through accessGroup.
        viewModel.getSelectedAccessGroup()

        viewModel.accessGroup.observe(viewLifecycleOwner, Observer {
            // The label is set only for a non-null group with a non-empty title; its title is
            // appended in parentheses.
            if (it != null && (it.title.isNotEmpty() || it.title != ""))
                requireView().findViewById<AppCompatTextView>(R.id.txt_group).text =
                    "گروه ها (${it.title})"

            // Load the full list and hide the group button when there are no groups
            viewModel.getAccessGroups()
            viewModel.accessGroupsList.observe(viewLifecycleOwner, Observer { accessGroupsList ->
                if (accessGroupsList != null && accessGroupsList.isEmpty()) {
                    requireView().findViewById<ConstraintLayout>(R.id.ll_group_btn_container).visibility =
                        View.GONE
                }
            })
        })

    }

    private fun observeProfile() {
        // Starts the load; the observer below fills in the views.
        viewModel.getProfile()
        viewModel.profile.observe(viewLifecycleOwner, Observer {
            // The !! requires a non-null score. Names are joined with a space, so fname "A" and a
            // null lname show as "A null".
            requireView().findViewById<AppCompatTextView>(R.id.tv_profile_score).text =
                Reformating.convertScore(it.score!!.toLong())
            requireView().findViewById<AppCompatTextView>(R.id.tv_profile_display_name).text =
                it.fname + " " + it.lname
        })
    }


    override fun onResume() {
        // Rereads the companion profile on each resume, so the picture follows whatever that field
        // holds at this moment.
        picUrl = profile.pic ?: "pic"
        if (picUrl != "pic") {
            if (picUrl.isNotEmpty()) {
                requireView().findViewById<CircleImageView>(R.id.imv_profile_pic).loadImage(
                    requireActivity(),
                    createPicProfileRand(picUrl),
                    null,
                    callbackBeforeSuccess = {
                        requireView().findViewById<ImageView>(R.id.imv_profile_avatar)?.visibility =
                            View.GONE
                    })
            }
        }
        super.onResume()
    }


    /**
     * Delivered on the main thread, and only while registered between onStart and onStop, when the
     * view exists for the requireView calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadAppEvent(appEvent: LoadAppEvent) {
        when (appEvent.message) {

            "INIT_PROFILE_ACCESS_LIST" -> {
                setSelectedAccess(prevAccess)
                Handler().postDelayed({
                }, 200)
            }


            "initProfileDetails" -> {
                // contents must be a Profile in JSON; malformed text makes Gson throw. Only the
                // views change, not the companion profile, so the next onResume loads the
                // companion field's picture again.
                val newProfile: Profile = Gson().fromJson(appEvent.contents, Profile::class.java)
                loadProfileImage(newProfile)
            }

        }

    }


    /**
     * The name is always replaced. The picture loads only for a non-null, non-empty pic, and
     * unlike initUI there is no check for "pic".
     */
    private fun loadProfileImage(profileObj: Profile?) {
        if (profileObj != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_profile_display_name).text =
                profileObj.fname + " " + profileObj.lname

            if (profileObj.pic != null) {
                if (profileObj.pic!!.isNotEmpty()) {
                    requireView().findViewById<CircleImageView>(R.id.imv_profile_pic).loadImage(
                        requireActivity(),
                        createPicProfileRand(profileObj.pic!!),
                        null,
                        callbackBeforeSuccess = {
                            requireView().findViewById<ImageView>(R.id.imv_profile_avatar)?.visibility =
                                View.GONE
                        })
                }
            }

        }


    }

    override fun onStart() {
        super.onStart()

        // Paired with unregister in onStop, which keeps the fragment registered once at most;
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)


    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)

    }

    private fun logout() {

        // The block runs only when the user confirms with the ok button.
        showMessage(
            requireActivity(),
            null,
            getString(R.string.exit_from_account_question),
            getString(R.string.ok),
            getString(R.string.no),
            {
                // lifecycleScope is tied to the fragment, so the sequence is cancelled if the
                // fragment is destroyed before clearing finishes.
                lifecycleScope.launch {
                    // Only clearLocalData runs on the IO dispatcher; the coroutine resumes on the
                    // main thread before the preferences are cleared and the activity is touched.
                    withContext(Dispatchers.IO) {
                        clearLocalData()
                    }

                    MSharePk.clearAll(requireActivity())
                    mainViewModel.pageId = "0"
                    // finish only schedules the activity's end, so requireActivity still returns
                    // it and startActivity on the next line opens the welcome screen.
                    requireActivity().finish()
                    requireActivity().startActivity(Intent(activity, WelcomeActivity::class.java))
                }
            }
        )
    }


    companion object {
        /**
         * Shared by every instance; a JSON copy is also kept in the arguments bundle. newInstance
         * assigns it, and a recreated fragment restores it from its arguments when it is unassigned,
         * because initUI and onResume read it and an unassigned lateinit throws.
         */
        lateinit var profile: Profile

        /**
         * Only fills an unassigned field. After newInstance is called for another profile, a
         * recreated fragment keeps that newer profile instead of its own arguments.
         */
        private fun restoreProfile(args: Bundle?) {
            if (!::profile.isInitialized) {
                args?.getString("profile")?.let { profile = Gson().fromJson(it, Profile::class.java) }
            }
        }

        fun newInstance(profileDetails: Profile): ProfileFragment {
            val args = Bundle()

            // The Bundle holds a JSON copy used only when the companion field is unassigned; the
            // profile otherwise reaches the fragment through this companion field, so the newest
            // call overwrites it for all instances.
            args.putString("profile", Gson().toJson(profileDetails))
            profile = profileDetails
            val bottomSheet = ProfileFragment()
            bottomSheet.arguments = args
            return bottomSheet
        }
    }

}
