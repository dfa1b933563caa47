/*
 * Builds one home-page tile from the row data: it inflates a row layout, sizes the tile container
 * and image to the row's tile dimensions, shows a shimmer placeholder while the base class's
 * checkLoadImage loads the cover, and attaches a click handler. The init block does everything in
 * order: inflate, size, load, attach the click, add to the parent, then register the image view. A
 * tile whose event is ClickMiddle does not act on its own data. Instead it reads the middle slider
 * that SliderHomeElement stored in AppSchema for the same page and dispatches the tile that slider
 * is showing.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import org.welvoria.school.R
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase

class SimpleHomeElement(homeElementInterface: HomeElementInterface) :
    HomeElementsBase(homeElementInterface) {

    //#region vars
    private val parentView = homeElementInterface.parentView
    private val context = homeElementInterface.context
    private val data = homeElementInterface.rowData
    private val mainViewModel = homeElementInterface.mainViewModel
    private val viewModel = homeElementInterface.viewModel
    private val lifecycleOwner = homeElementInterface.lifecycleOwner
    private var fragmentManager = homeElementInterface.childFragmentManager
    //#endregion

    //region set layout
    init {
        val row = LayoutInflater.from(context)
            .inflate(R.layout.row_home_simple_element, parentView, false)
        val constraintLayoutParam = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        //change width and height of parent item
        constraintLayoutParam.width = data.tileImageWidth
        // The container gets the exact tile size from the row data, and the WRAP_CONTENT values
        // passed to the constructor are overwritten here.
        constraintLayoutParam.height = data.tileImageHeight
        //change width and height of main imageview and shimmer layout
        val mainImgView = row.findViewById<AppCompatImageView>(R.id.img_tile_simple)
        val mainImgLayoutParam = mainImgView.layoutParams
        val shimmerContentLayoutParam = FrameLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        mainImgLayoutParam.width = data.tileImageWidth
        mainImgLayoutParam.height = data.tileImageHeight
        // A tile height of 0 falls back to WRAP_CONTENT for the image only, while the container
        // and shimmer keep the zero height; the width gets no such fallback.
        if (mainImgLayoutParam.height == 0) {
            mainImgLayoutParam.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        // The shimmer placeholder is 90% of the tile, truncated, so a 250 by 125 tile gives a 225
        // by 112 placeholder.
        shimmerContentLayoutParam.width = (data.tileImageWidth * 0.9).toInt()
        shimmerContentLayoutParam.height = (data.tileImageHeight * 0.9).toInt()
        val mainLayout = row.findViewById<ConstraintLayout>(R.id.ll_tile_simple)
        mainLayout.layoutParams = constraintLayoutParam
        val showShimmerLayout = row.findViewById<LinearLayout>(R.id.shimmer_content)
        showShimmerLayout.layoutParams = shimmerContentLayoutParam
        val shimmerLayout = row.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder)
        //load main image to imageview and hide shimmer layout
        shimmerLayout.visibility = View.VISIBLE
        val imgUrl = data.coverUrl
        val lottieTile = row.findViewById<LottieAnimationView>(R.id.lottie_tile_simple)

        // This call receives the already-sized image params and both placeholder views, so the
        // sizing above must run first.
        checkLoadImage(mainImgLayoutParam, imgUrl, mainImgView, shimmerLayout, lottieTile)

        mainImgView.setOnClickListener {

            if(data.event == "ClickMiddle"){
                val extractedBannerView =
                    AppSchema.instance.middleSlider[mainViewModel.pageId]
                // This lookup needs a slider with event MiddleSlider to have been built earlier
                // for the same pageId, because both AppSchema lookups are keyed by
                // mainViewModel.pageId.
                val position = extractedBannerView?.sliderPosition

                // The tiles were stored in the slider's child order, and the position is reduced
                // by one before indexing, so sliderPosition 3 selects the tile at index 2.
                val items = AppSchema.instance.sliderTiles[mainViewModel.pageId]

                //take the tile currently shown by the middle slider
                val extractedTile = items?.get(position!! - 1)
                eventClick(extractedTile!!, mainViewModel)
            }
            else{
                // Any other event value dispatches this tile's own row data.
                eventClick(data, mainViewModel)
            }

        }
        //add to parent
        if (data.percentWidth != 0)//for hide when element disabled
            addToParent(row)

        // This runs even when the tile is not added to the parent, and the view is keyed by the
        // row's serverId as a string.
        saveImageViewAtViewModel(mainImgView, data.coverUrl, "${data.serverId}")
    }
    //#region layout end
}
