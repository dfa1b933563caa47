/*
 * A bottom sheet dialog that collects a star rating and a comment and sends them as a Rate for a
 * tile or as a CallRate for a call room, depending on the dialog type. instance() stores the
 * listener, type, title and room name in companion fields and also puts the type and title in the
 * arguments. onCreateView reads the arguments and builds the view model. onViewCreated wires the
 * send button, which starts observing the matching LiveData before calling the view model.
 * Loading, Success and Error then drive the sending flag, a toast and dismissal. Once base
 * settings arrive, the send button gets a rounded background in the configured color.
 */
package org.welvoria.school.mvvm.ui.fragment.rate

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.databinding.DialogRatingBinding
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.data.models.local.rate.CallRate
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.welvoria.school.mvvm.other.enums.RateDialogType
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus

class RateBottomFragment : BaseBottomDialogFragment() {
    private var args: Bundle? = null
    private var tile: TileAdapterModel? = null
    private var rateId: String = ""
    private var dialogType = RateDialogType.TILE_RATE
    private var fragmentTitle = ""
    lateinit var rateViewModel: RateViewModel
    lateinit var mBinding: DialogRatingBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        args = arguments
        if (args != null) {
            (args!!.getSerializable("dialogType") as? RateDialogType)?.let { dialogType = it }
            // The default argument keeps the empty title when no "title" key exists.
            fragmentTitle = args!!.getString("title", fragmentTitle)
            when (dialogType) {
                RateDialogType.TILE_RATE -> {
                    // tileData is optional, and tile stays null without it.
                    if (args!!.containsKey("tileData")) {
                        tile = args!!.getSerializable("tileData") as TileAdapterModel
                    }
                    // TILE_RATE requires a "rateId" string in the arguments, and a missing key
                    // throws here. instance() does not add this key, so the caller must put it
                    // into the arguments.
                    rateId = args!!.getString("rateId")!!
                }
                else -> {

                }
            }
        }

        val application = MApp.applicationContext()
        // MApp.database must already be initialized before this dialog is shown, or the non-null
        // assertion throws.
        val db = MApp.database!!
        val rateRepository = RateRepository(application, db)
        val mApp: Application = MApp.applicationContext()
        rateViewModel = BaseViewModelFactory(mApp, rateRepository).create(
            RateViewModel::class.java
        )

        mBinding = DialogRatingBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it takes effect before the dialog and its window
        // are created.
        setStyle(STYLE_NORMAL, R.style.OnlineMemberBottomSheet)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rateViewModel.getBaseSettings()
        // The observer calls initDynamicColorUI only for a non-null settings value.
        observeBaseSettings()

        mBinding.sending = false
        mBinding.tileData = tile
        rateViewModel.getBaseBarColor()

        mBinding.tvRateTitleDialog.text = fragmentTitle
        // A tile's own title takes precedence over the title passed in the arguments.
        if (tile != null) {
            mBinding.tvRateTitleDialog.text = tile!!.getTitle()
        }

        mBinding.btnSendRate.setOnClickListener {
            when (dialogType) {
                RateDialogType.TILE_RATE -> {
                    val rate = Rate()
                    rate.comment = mBinding.edRateCommentTxt.text.toString()
                    rate.rateId = rateId
                    rate.rateValue = mBinding.rbRateStar.rating
                    // Observing before the call to setRate lets the observer receive the Loading
                    // state that the request emits.
                    observeRateResponse()
                    rateViewModel.setRate(rate)
                }
                RateDialogType.CALL_RATE -> {
                    val callRate = CallRate()
                    callRate.comment = mBinding.edRateCommentTxt.text.toString()
                    // roomName comes from the companion field set by instance(), not from the
                    // arguments, so it reflects the most recent instance() call.
                    callRate.roomName = roomName
                    // The float rating is truncated toward zero, so 3.5 stars becomes a voteType
                    // of 3.
                    callRate.voteType = mBinding.rbRateStar.rating.toInt()
                    observeCallRateResponse()
                    rateViewModel.setCallRate(callRate)
                }
            }
        }
        mBinding.executePendingBindings()
    }

    fun observeRateResponse() {
        rateViewModel.rateResponse.observe(viewLifecycleOwner) { event ->

            when (event) {
                is Resource.Loading -> {
                    // sending is set to true and flushed right away so the layout can reflect the
                    // in-flight state without waiting for the next frame.
                    mBinding.sending = true
                    mBinding.executePendingBindings()
                }

                is Resource.Success -> {
                    val msg = getString(R.string.rate_send_successful)
                    Toast.makeText(MApp.applicationContext(), msg, Toast.LENGTH_SHORT).show()
                    // Dismissing on success ends the dialog, which also leads to onDestroy
                    // notifying the listener.
                    dismiss()
                }

                is Resource.Error -> {
                    // Resetting sending on error lets the user edit the comment and try again.
                    mBinding.sending = false

                    Toast.makeText(MApp.applicationContext(), event.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

    }

    fun observeCallRateResponse() {
        rateViewModel.callRateResponses.observe(viewLifecycleOwner) { event ->
            when (event) {
                is Resource.Loading -> {
                    mBinding.sending = true

                }
                is Resource.Success -> {
                    mBinding.sending = false

                    val msg = getString(R.string.rate_send_successful)
                    Toast.makeText(MApp.applicationContext(), msg, Toast.LENGTH_SHORT).show()

                    dismiss()
                }
                is Resource.Error -> {
                    mBinding.sending = false

                    mBinding.sending = false
                    Toast.makeText(MApp.applicationContext(), event.message, Toast.LENGTH_SHORT)
                        .show()

                }
            }
        }
    }

    private fun observeBaseSettings() {
        rateViewModel.baseSettings.observe(viewLifecycleOwner) {
            if (it != null)
                initDynamicColorUI()
        }
    }

    private fun initDynamicColorUI() {
        // The color is a string parsed by Color.parseColor, which throws IllegalArgumentException
        // for an unrecognized format.
        val dynamicBgColor = rateViewModel.getBaseBarColor()
        if (dynamicBgColor != null) {

            val myGrad = GradientDrawable()
            myGrad.shape = GradientDrawable.RECTANGLE
            myGrad.cornerRadius = requireContext().dip2px(10f)
            myGrad.setColor(Color.parseColor(dynamicBgColor))
            // The same drawable instance is used as the background for both the button and its
            // container.
            mBinding.btnSendRate.background = myGrad
            mBinding.flSendBtnCnt.background = myGrad
        }
    }

    override fun onStart() {
        super.onStart()
        // The soft input mode is set to adjust nothing while the dialog is visible, and onStop
        // posts the switch back to pan.
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_NOTHING"))
    }

    override fun onStop() {
        EventBus.getDefault().post(PushEvent("SET_SOFT_INPUT_ADJUST_PAN"))
        super.onStop()
    }

    override fun onDestroy() {
        // rateBottomRel is a companion field, so the listener from the latest instance() call is
        // the one notified.
        rateBottomRel?.dialogClose()
        super.onDestroy()
    }

    companion object {
        /**
         * These fields are shared by every instance of the dialog, and each call to instance()
         * overwrites them.
         */
        var rateDialogType = RateDialogType.TILE_RATE
        var rateBottomRel: RateBottomRel? = null
        var title: String = ""
        var roomName: String = ""

        fun instance(
            rateBottomRel: RateBottomRel?,
            rateDialogType: RateDialogType = RateDialogType.TILE_RATE,
            roomName: String = "",
            title: String = ""
        ): RateBottomFragment {
            Companion.rateDialogType = rateDialogType
            Companion.rateBottomRel = rateBottomRel
            Companion.title = title
            Companion.roomName = roomName
            val fragment = RateBottomFragment()
            // dialogType and title go in the arguments, which a fragment recreated after a
            // configuration change gets back; onCreateView reads them before the other arguments.
            fragment.arguments = Bundle().apply {
                putSerializable("dialogType", Companion.rateDialogType)
                putString("title", Companion.title)
            }
            return fragment
        }
    }
}
