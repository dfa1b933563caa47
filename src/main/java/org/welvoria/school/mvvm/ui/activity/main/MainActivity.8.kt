package org.welvoria.school.mvvm.ui.activity.main

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.openUrlInChrome
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Transactions
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.constants.REMAIN
import org.welvoria.school.mvvm.data.models.constants.STATUS_ERROR
import org.welvoria.school.mvvm.data.models.constants.STATUS_SUBMIT
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.musicplayer.MusicPlayerFragment
import org.welvoria.school.mvvm.util.Utils
import org.welvoria.school.mvvm.util.viewUtils.BottomDialog
import org.welvoria.school.mvvm.util.viewUtils.JTextView
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.MPermission
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionCallback
import org.welvoria.school.mvvm.util.viewUtils.view.Permission.PermissionItem
import org.welvoria.school.view.fragment.content.QrCodeFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(),BaseFragment.FragmentNavigation,BaseBottomDialogFragment.FragmentNavigation {

    private var frgManager: FragmentManager? = null
    private var musicPlayerTag: String? = null
    var mediaPlayer: MediaPlayer? = null

    private val mRunnable = Runnable {}

    companion object {
        private var instance: MainActivity? = null
        /**
         * Throws NullPointerException when instance is null.
         */
        fun applicationContext() : MainActivity {
            return instance!!
        }

    }

    fun loadMusicDetail(serverId: Int,url:String,
                        share:String?,title:String) {
        // Stop any player fragment already under this tag before replacing it, so its audio does
        // not keep playing after the new one is shown.
        val f = frgManager!!.findFragmentByTag(musicPlayerTag)
        if (f != null) {
            if (f is MusicPlayerFragment) {
                f.stopMusicPlayer()
            }
        }
        // The same tag is reused so the next call finds this fragment and stops it.
        frgManager!!.beginTransaction().apply {
            replace(
                R.id.fl_music_player_cnt,
                MusicPlayerFragment.instance(serverId,url,title,share),
                musicPlayerTag
            )
            commit()
        }
    }

    private fun initMusicPlayer(tileLog: FullTiles?,
                                musicFile:String,musicTitle:String,tileId: Int) {
        // A tileId of 0 skips the tile-info request and observer, but the file is still played.
        if (tileId!=0) {
            with(mainViewModel) {
                musicObserver = MusicObserver(this@MainActivity, tileId)
                setLastRunMusicId(tileId)
                SignalRWebSocket.instance(MApp.applicationContext())
                    .invokeMethod(SignalMethods.GET_TILE_INFO.value, tileId)
                getTileInfo(tileId).observe(
                    this@MainActivity,
                    musicObserver!!
                )
            }
        }

        // setDataSource can throw IOException. It is caught below and shows the server-error
        // message instead of playing.
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(musicFile)
            // prepareAsync returns at once, so the views below show a loading state until
            // onPrepared runs.
            mediaPlayer?.prepareAsync()

            findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.GONE
            findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.VISIBLE
            isShow(true, findViewById<View>(R.id.view_audio_player))

            mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
                // Preparation is done. Hide the progress bar, show the pause icon and start
                // playback.
                override fun onPrepared(mediaPlayer: MediaPlayer?) {
                    findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.GONE
                    findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.GONE

                    mediaPlayer!!.start()
                    mRunnable.run()

                }
            })

            // The social icons are shown only when there is tile log data.
            if (tileLog==null)
                findViewById<LinearLayout>(R.id.ll_audio_player_social_icons).visibility = View.GONE
            else
                findViewById<LinearLayout>(R.id.ll_audio_player_social_icons).visibility = View.VISIBLE

        } catch (e: IOException) {
            showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes), null, null)
        }
    }

    /**
     * autoDismiss(false) keeps the dialog open on button presses, so each handler dismisses it
     * itself. The buy handler leaves it open until the server answers.
     */
    fun showBuyDialog(context: Context, isBuy: Boolean, tileId: String, price: String) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.view_pay, null)

        val buy        = view.findViewById<Button>(R.id.buy)
        val qrcode     = view.findViewById<Button>(R.id.qrcode)
        val tv_pay_desc= view.findViewById<JTextView>(R.id.tv_pay_desc)
        val ll_pay_opt = view.findViewById<LinearLayout>(R.id.ll_pay_opt)
        val anim_loading_pay = view.findViewById<View>(R.id.anim_loading_pay) as LottieAnimationView
        // Builds the text as pay_content + price + rial + " " + pay_opt_desc. For example, price
        // "5000" sits between the two fixed texts.
        tv_pay_desc.setText(getString(R.string.pay_content)+price+getString(R.string.rial)+" "+getString(R.string.pay_opt_desc), true)
        val payment_port = view.findViewById<Button>(R.id.payment_port)

        val dialog = BottomDialog.Builder(context)
            .setContent(context.getString(R.string.login_permission_title))
            .setCustomView(view)
            .setPositiveText("${getString(R.string.pay_now)} ${MSharePk.getLong(this@MainActivity, REMAIN,0).toString()} ${getString(R.string.rial)}")
            .setNegativeText(context.getString(R.string.close))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.color_Text))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .autoDismiss(false)
            .setCancelable(true)
            .onNegative(BuyDialogCallback())
            .show()

        qrcode.setOnClickListener {
            dialog.dismiss()
            checkCameraPermission(tileId)
        }

        buy.setOnClickListener {
            showLoading(ll_pay_opt, anim_loading_pay)
            buyTile(tileId, dialog, ll_pay_opt, anim_loading_pay)
        }

        payment_port.setOnClickListener {
            dialog.dismiss()
            // For tileId "12" the path is Bank/Req/12?mobile=<user mobile>, appended to the API
            // base URL.
            openUrlInChrome(this@MainActivity,ApiService.getBaseUrl()+"Bank/Req/"+tileId+"?mobile="+getMobile(this@MainActivity))
        }
    }

    private fun checkCameraPermission(tileId: String){
        val permissionItems = ArrayList<PermissionItem>()
        permissionItems.add(PermissionItem(Manifest.permission.CAMERA, getString(R.string.select_camera_msg), R.drawable.permission_ic_camera))
        MPermission.create(this@MainActivity).title(getString(R.string.login_permission_title))
            .permissions(permissionItems).msg(getString(R.string.camera_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onDeny(permission: String, position: Int) {}

                override fun onGuarantee(permission: String, position: Int) {}

                // Navigation happens only in onFinish, because onDeny and onGuarantee do nothing.
                // If tileId is not numeric, toInt throws after setPageId has already run. The
                // exception is swallowed and no fragment is pushed.
                override fun onFinish() {
                    try {
                        mainViewModel.setPageId(tileId)
                        MApp.dataParser.pageHistory!!.add(createTileForHistory("",tileId.toInt()))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(QrCodeFragment.newInstance(tileId))
                    } catch (e: Exception) {
                    }
                }

                override fun onClose() {}
            })
    }

    private fun buyTile(TileId: String, dialog: BottomDialog, ll_pay_opt: LinearLayout, anim_loading_pay: LottieAnimationView) {
        try {
            val apiInterface = ApiService.getApiInterface()

            // Auth parts are built from the user's mobile and the app key, and are sent with every
            // buy request.
            val parts = Utils.getInstance().getuserToken(getMobile(this@MainActivity), MApp.dataParser.appKey)

            // The tile id is sent as a plain-text multipart body.
            val tileIdValue = RequestBody.create(MediaType.parse("text/plain"), TileId)
            apiInterface.buyContent(parts, tileIdValue).enqueue(object : Callback<JsonObject> {

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes), null, null)
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    try {
                        // Only a successful response with a body is handled. Any other response
                        // leaves the dialog and the loading view as they are.
                        if (response.isSuccessful && response.body() != null) {
                            val rs = getStatus(response.body()!!)
                            when {
                                rs.result == STATUS_SUBMIT-> {
                                    // Stores the new Remaining balance, so the next buy dialog
                                    // shows the updated amount.
                                    MSharePk.putLong(this@MainActivity, REMAIN,response.body()!!.get("data").asJsonObject.get("Remaining").asLong)
                                    // Throws if data or Transactions is missing. The catch below
                                    // logs it, and the rest of this branch is skipped.
                                    val myTransaction = Gson().fromJson(response.body()!!.get("data").asJsonObject.get("Transactions").asJsonArray, Array<Transactions>::class.java).toList()
                                    myTransaction.size
                                    // The parsed transactions are passed to BuyTileResponse on the
                                    // main dispatcher.
                                    GlobalScope.launch(context = Dispatchers.Main,block = BuyTileResponse(myTransaction))

                                    mainViewModel.setPageId(TileId)
                                    Toast.makeText(this@MainActivity,rs.msg,Toast.LENGTH_LONG).show()
                                    // Goes back to the home fragment after a purchase. This needs
                                    // baseSettings to hold a value, otherwise !! throws.
                                    mainViewModel.fragNavController?.pushFragment(HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
                                    hideLoading(ll_pay_opt, anim_loading_pay)
                                    dialog.dismiss()
                                }
                                // On an error status the dialog is closed without hiding the
                                // loading view, since that view lives inside the dialog.
                                rs.result == STATUS_ERROR -> {
                                    Toast.makeText(this@MainActivity,rs.msg,Toast.LENGTH_LONG).show()
                                    dialog.dismiss()
                                }

                            }
                         }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })

        } catch (ex: Exception) {
        }
    }
}
