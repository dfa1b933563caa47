package org.welvoria.school.mvvm.ui.activity.main

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getDataFromString
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.constants.FILE_NAME
import org.welvoria.school.mvvm.data.models.constants.VIDEO_PLAYER
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment
import org.welvoria.school.mvvm.util.FileUtils.DialogSelectedFile
import org.welvoria.school.mvvm.util.FragmentManagerUtils.StackFragment.FragNavTransactionOptions
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.viewUtils.MTextViewBold
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem

class MainActivity : AppCompatActivity(),
    BaseFragment.FragmentNavigation,
    BaseBottomDialogFragment.FragmentNavigation {
    private var dialog: DialogSelectedFile?=null
    internal fun setHeaderTitle(title : String?="") {
        // Posted to the UI thread so callers on background threads can change the title safely.
        runOnUiThread {
            // Only a non-empty title is stored in AppSchema. A null or empty title shows the app
            // name and leaves the stored title as it was.
            if (!title.isNullOrEmpty()) {
                val tvMainHeaderTitle=findViewById<MTextViewBold>(R.id.tv_main_header_title)
                tvMainHeaderTitle.text = title
                AppSchema.getInstance().setHeaderTitle(title)
            } else {
                    findViewById<MTextViewBold>(R.id.tv_main_header_title).text = getString(R.string.app_name)
            }
        }
    }

    override fun finish() {
        // finishAndRemoveTask exists from API 21 and also drops the task from recents. Older
        // devices fall back to a plain finish.
        if (Build.VERSION.SDK_INT >= 21) {
            super.finishAndRemoveTask()
        } else {
            super.finish()
        }
    }

    override fun pushFragmentSaveCurrent(fragment: Fragment, transactionOptions: FragNavTransactionOptions?) {
        mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment, transactionOptions)
    }
    override fun pushFragment(fragment: Fragment) {
        mainViewModel.fragNavController?.pushFragment(fragment)
    }
    override fun popFragment(transactionOptions: FragNavTransactionOptions?) {
        mainViewModel.fragNavController?.popFragment(transactionOptions)
    }
    override fun setActiveFragmentName() {
        // With empty fragment stacks there is no current fragment to report, so the activity is
        // recreated and nothing is posted.
        if (mainViewModel.fragNavController?.isFragmentStacksEmpty()== true) {
            recreate()
            return
        }
        mainViewModel.fragNavController?.currentFrag?.tag?.let {
            // postValue lets this run off the main thread. LiveData delivers the value on the main
            // thread later.
            mainViewModel. activeFragmentName.postValue(it)
        }
    }

    override fun getCurrentFragmentName(): String {
        // Returns an empty string when the stacks are empty, which also recreates the activity, or
        // when the current fragment has no tag.
        if (mainViewModel.fragNavController?.isFragmentStacksEmpty()== true) {
            recreate()
            return ""
        }
        return mainViewModel.fragNavController?.currentFrag?.tag ?:""
    }

    override fun dialogPushFragment(fragment: Fragment) {
        mainViewModel.fragNavController?.pushFragment(fragment)
    }

    override fun dialogPushFragmentSaveCurrent(fragment: Fragment) {
        mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
    }

    override fun dialogPopFragment() {
        mainViewModel.fragNavController?.popFragment()
    }

    private fun addPageHistory() {

    }

    //region                   /**   Video Player */
    private fun checkPermission(type: String, item: TileAdapterModel) {
        val permissions: ArrayList<PermissionItem> = ArrayList<PermissionItem>()
        // The video player asks only for storage. Every other type also asks for camera and
        // microphone, and then opens the file dialog once the check finishes.
        if (type== VIDEO_PLAYER) {
            permissions.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
        } else {
            permissions.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
            permissions.add(
                PermissionItem(
                    Manifest.permission.CAMERA, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
            permissions.add(
                PermissionItem(
                    Manifest.permission.RECORD_AUDIO, getString(R.string.select_file_msg), R.drawable.permission_ic_storage)
            )
        }
        val permission: MPermission =
            MPermission.create(MApp.applicationContext())
                .title(getString(R.string.login_permission_title))
                .permissions(permissions)
                .msg(getString(R.string.select_file_permission_msg))
                .animStyle(R.style.PermissionAnimFade)
        permission.checkMutiPermission(object : PermissionCallback {

            override fun onGuarantee(permission: String, position: Int) {
            }

            override fun onFinish() {
                if (type== VIDEO_PLAYER) {
                    // Tiles whose event data contains "landscape" switch the screen to landscape
                    // before the player is pushed.
                    if ((item.eventData as CharSequence).contains("landscape")) {
                        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    val getDataFromString = getDataFromString(item.eventData!!, FILE_NAME)
                    // A tile with no file name gets the "video not ready" message and no player.
                    if (getDataFromString.isEmpty() || getDataFromString=="") {
                        Utils().showMessage(MApp.applicationContext(), getString(R.string.video_not_ready), "", getString(R.string.ok))
                    } else {
                        val bundle = Bundle()
                        // The whole tile goes to the player as a Serializable under the "tileData"
                        // key, so the reading side must use the same key.
                        bundle.putSerializable("tileData", item)
                        val videoFragment = VideoFragment()
                        videoFragment.arguments = bundle
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(videoFragment)

                    }
                } else {
                    dialog!!.showDialog()
                }
            }

            override fun onDeny(permission: String, position: Int) {

            }

            override fun onClose() {
            }
        })

    }
    //endregion
    //region                   /**   Voice Record */
    private fun checkAudioPermission() {
        val permissions: ArrayList<PermissionItem> = ArrayList<PermissionItem>()

        permissions.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString (R.string.select_file_msg), R.drawable.permission_ic_storage)
        )
        val permission: MPermission =
            MPermission.create(MApp.applicationContext())
                .title(getString(R.string.select_Record_msg))
                .permissions(permissions)
                .msg(getString(R.string.camera_permission_Record))
                .animStyle(R.style.PermissionAnimFade)
        permission.checkMutiPermission(object : PermissionCallback {

            override fun onGuarantee(permission: String, position: Int) {
            }

            override fun onFinish() {
          dialog!!.showDialog()
            }

            override fun onDeny(permission: String, position: Int) {

            }

            override fun onClose() {

            }
        })

    }
    //endregion

    //region                   Get And Set Funcation
    val mainViewModel: MainViewModel by lazy {
        // The ViewModel comes from ViewModelProviders with a factory, so the same MainViewModel
        // and its fragNavController are kept across configuration changes such as the orientation
        // switch above.
        ViewModelProviders.of(
            this,
            FragViewModelProviderFactory { MainViewModel(applicationContext) }
        ).get(MainViewModel::class.java)
    }

    companion object {
        private var instance: MainActivity? = null

        fun applicationContext(): MainActivity {
            // Throws NullPointerException while instance is null.
            return instance!!
        }
    }
    //endregion
}
