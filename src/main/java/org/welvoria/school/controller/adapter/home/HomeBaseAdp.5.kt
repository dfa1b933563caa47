package org.welvoria.school.controller.adapter.home

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.willy.ratingbar.ScaleRatingBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getFileType
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.loadJsonFileFromUrl
import org.welvoria.school.controller.extention.setLogs
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.local.rate.RateEventData
import org.welvoria.school.mvvm.data.models.local.rate.RateExecuteType
import org.welvoria.school.mvvm.data.models.local.rate.RatePosition
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment

// Row holder of the home list; its nested SimpleHolder binds tile data and sets up images,
// Lottie animations, rate bars, countdowns, votes and flash cards.
class HomeBaseAdp(itemView: View) : MoreViewHolder<RowAdapterModel>(itemView) {
    /**
     * The context cast means this holder can only be inflated from a MainActivity; any other
     * context throws ClassCastException.
     */
    private var mainViewModel: MainViewModel = (itemView.context as MainActivity).mainViewModel
    internal class SimpleHolder(itemView: View) : MoreViewHolder<TileAdapterModel>(itemView) {
        /**
         * Same MainActivity requirement as the outer holder.
         */
        private var mainViewModel: MainViewModel = (itemView.context as MainActivity).mainViewModel

        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {

            val params = ConstraintLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            val tileImage = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple)
            val imgParams = tileImage.layoutParams
            val moduleImgParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

            imgParams.width = data.tileImageWidth
            imgParams.height = data.tileImageHeight
            // Only a zero height falls back to WRAP_CONTENT; a zero width stays zero.
            if (imgParams.height == 0)
                imgParams.height = WRAP_CONTENT
            // The shimmer content is 90% of the tile, truncated: a 400x300 tile gives 360x270. It
            // uses the raw tile size, so a zero height gives zero here, not WRAP_CONTENT.
            moduleImgParams.width = (data.tileImageWidth * 0.9).toInt()
            moduleImgParams.height = (data.tileImageHeight * 0.9).toInt()
            containerView.findViewById<ConstraintLayout>(R.id.ll_tile_simple).layoutParams = params
            containerView.findViewById<LinearLayout>(R.id.shimmer_content).layoutParams = moduleImgParams

            // A Rate tile also falls through to the final else below, because the CountDown check
            // starts a new if chain. That else loads its cover and sets the image click listener,
            // replacing the one set here.
            if (data.event == "Rate") {

                // Any failure here, such as malformed eventData JSON, an inflate error or a
                // missing view, is only logged. The tile still goes on through the rest of
                // bindData.
                try {
                    val rateData:RateEventData  =
                        Gson().fromJson(data.eventData, RateEventData::class.java)
                    val mLayoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
                    val layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                    // SHOW and SHOW_RATE display the bar; RATE and SHOW_RATE enable clicks below.
                    // SHOW_RATE does both.
                    if (rateData.rateExecType == RateExecuteType.SHOW.value
                        || rateData.rateExecType == RateExecuteType.SHOW_RATE.value
                    ) {
                        // Asks the server for the current rating of rateData.tileId every time
                        // this tile is bound.
                        SignalRWebSocket.instance(MApp.applicationContext()).invokeMethod(
                            SignalMethods.GET_RATE.value,
                            rateData.tileId
                        )

                        val layoutInflater = LayoutInflater.from(itemView.context)

                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        // Any position other than TOP or BOTTOM centers the bar in the module
                        // frame.
                        if (rateData.position == RatePosition.TOP.value) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        } else if (rateData.position == RatePosition.BOTTOM.value) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        } else {
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = mLayoutParams
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).visibility = VISIBLE
                        // attachToRoot is false so the frame only supplies layout params, which
                        // means the view must be added explicitly below.
                        val moduleMView = layoutInflater.inflate(
                            R.layout.partial_rate_bar,
                            containerView.findViewById<FrameLayout>(R.id.fl_include_module),
                            false
                        )
                        moduleMView.layoutParams = mLayoutParams
                        val mScaleRatingBar: ScaleRatingBar = moduleMView.findViewById(R.id.rb_rate_star_module)
                        mScaleRatingBar.layoutParams = layoutParams
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).addView(moduleMView)
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
                        containerView.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()
                        // The bar is wired to rating updates only while the current fragment is a
                        // HomeFragment; elsewhere it shows no observed value.
                        val parentFragment = (itemView.context as MainActivity).mainViewModel.fragNavController?.currentFrag
                        if (parentFragment is HomeFragment)
                            parentFragment.setObserveView(rateData,mScaleRatingBar)

                    }

                    // On a Rate tile, the image click listener set here is overwritten by the
                    // final else branch, so only the touch frame keeps this one.
                    if (rateData.rateExecType == RateExecuteType.RATE.value
                        || rateData.rateExecType == RateExecuteType.SHOW_RATE.value
                    ) {

                        containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {
                            eventClick(data, mainViewModel)
                        }
                        containerView.findViewById<FrameLayout>(R.id.fl_rate_bar_touch).setOnClickListener {
                            eventClick(data, mainViewModel)
                        }
                    }

                }catch (e:Exception){
                    Log.d("RateModule","Inflate Error")
                }


            } // Rate


            if (data.event == "CountDown") {

                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = VISIBLE
                // byShimmer is left false, so JPG, PNG and JSON covers get no shimmer to stop;
                // only unrecognised types receive it.
                checkLoadImage(imgParams, data.coverUrl)

                val layoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
                val layoutInflater = LayoutInflater.from(itemView.context)
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = layoutParams
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).visibility = VISIBLE
                val moduleMView = layoutInflater.inflate(
                    R.layout.inc_count_down_const,
                    containerView.findViewById<FrameLayout>(R.id.fl_include_module),
                    false
                )
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).addView(moduleMView)
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()


                initCountDown(imgParams, data)

            } // CountDown


            else if (data.event == "VoteItem") {
                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = VISIBLE
                checkLoadImage(imgParams, data.coverUrl)
                checkVoteItem(data, containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple),
                    containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple_hover),imgParams)

                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {
                    selectVoteItem(data, containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple),
                        containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple_hover),imgParams)

                    // Records which server tile was tapped.
                    setLogs(data.serverId.toString())

                }
            }  // Vote


            else if (data.event == "FlashCard") {
                val mLayoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
                val layoutInflater = LayoutInflater.from(itemView.context)
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = mLayoutParams
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).visibility = VISIBLE
                val moduleMView =layoutInflater.inflate(R.layout.partial_flash_card,containerView.findViewById<FrameLayout>(R.id.fl_include_module),false)

                containerView.findViewById<FrameLayout>(R.id.fl_include_module).addView(moduleMView )
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
                containerView.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()

                initFlashCard(imgParams,data)
            } // Flash Card


            else  if (data.event == "FooterRow") {

                // The footer is a transparent pixel stretched to the tile size, disabled so it
                // takes up space without reacting to taps.
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams = imgParams
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).scaleType =  ImageView.ScaleType.FIT_XY
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.bg_trans_pixel))
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).isEnabled = false
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).isClickable = false

            }  // End Row

            else {

                containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder).visibility = VISIBLE
                checkLoadImage(imgParams, data.coverUrl)
                containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).setOnClickListener {

                    if(data.event == "ClickMiddle"){
                        // The clicked tile is taken from the middle slider's current position,
                        // which is 1-based: sliderPosition 3 picks index 2. If no slider exists
                        // for mainViewModel.pageId, position!! throws.
                        val slider = AppSchema.instance.middleSlider[mainViewModel.pageId]
                        val position = slider?.sliderPosition
                        eventClick(AppSchema.instance.sliderTiles[mainViewModel.pageId]?.get(position!! - 1) as TileAdapterModel, mainViewModel)

                    }else {
                        eventClick(data, mainViewModel)

                    }

                }  // Else

            }
        }





        /**
         * Chooses between a static image and a Lottie animation by file type. byShimmer decides
         * whether the shimmer is passed on for the known types.
         */
        private fun checkLoadImage(
            params: ViewGroup.LayoutParams,
            imgUrl: String,
            tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple),
            byShimmer: Boolean = false
        ) {


            when (getFileType(imgUrl)) {
                FileTypeEnum.JPG -> {
                    loadImage(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null, tileImage)
                }
                FileTypeEnum.PNG -> {
                    loadImage(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null, tileImage)
                }
                FileTypeEnum.JSON -> {
                    loadJson(params, imgUrl, if (byShimmer) containerView.findViewById(R.id.shimmer_holder) else null)
                }

                else -> {
                    // Unrecognised types always use the default img_tile_simple view and the
                    // shimmer, ignoring both the tileImage and byShimmer arguments.
                    loadImage(params, imgUrl, containerView.findViewById(R.id.shimmer_holder))
                }
            }

        }

        /**
         * FIT_XY stretches the image to params regardless of its aspect ratio.
         */
        private fun loadImage(
            params: ViewGroup.LayoutParams,
            imgUrl: String,
            shimmerHolder : ShimmerFrameLayout? = null,
            tileImage: ImageView = containerView.findViewById(R.id.img_tile_simple)
        ) {
            tileImage.layoutParams = params
            tileImage.scaleType = ImageView.ScaleType.FIT_XY
            tileImage.loadImage(tileImage.context, imgUrl,shimmerHolder,tileImage)
        }

        /**
         * JSON covers are Lottie animations and are shown in lottie_tile_simple instead of the
         * image view.
         */
        private fun loadJson(params: ViewGroup.LayoutParams, jsonUrl: String,shimmerHolder : ShimmerFrameLayout? = null) {

            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).visibility = VISIBLE

            containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple).layoutParams = params

            // The callback replaces the animation and starts it, then stops the shimmer when one
            // was given.
            loadJsonFileFromUrl(jsonUrl, { json ->
                // Show the downloaded animation and stop the placeholder shimmer
                val lottieTile = containerView.findViewById<LottieAnimationView>(R.id.lottie_tile_simple)
                lottieTile.setAnimationFromJson(json, null)
                lottieTile.playAnimation()
                shimmerHolder?.stopShimmer()
            })
        }


        private fun selectVoteItem(
            tile: TileAdapterModel,
            tileImageView: ImageView,
            hoverLottieTile: LottieAnimationView,
            params: ViewGroup.LayoutParams
        ) {

            // Runs on Dispatchers.Main because it changes views; tile and tileImageView are not
            // used.
            GlobalScope.launch(Dispatchers.Main) {
                // Show the hover animation over the selected tile
                hoverLottieTile.layoutParams = params
                hoverLottieTile.visibility = VISIBLE
                hoverLottieTile.playAnimation()
            }
        }


        private fun checkVoteItem(
            tile: TileAdapterModel,
            tileImageView: ImageView,
            hoverLottieTile: LottieAnimationView,
            params: ViewGroup.LayoutParams
        ) {

            // Only sizes the hover animation; it stays hidden until the tile is selected.
            GlobalScope.launch(Dispatchers.Main){
                // Size the hover animation to the tile
                hoverLottieTile.layoutParams = params
            }
        }

    }

}
