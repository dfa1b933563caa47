/*
 * Builds a footer tile that takes up the row's space while showing nothing. It inflates the simple
 * row layout and sizes its container, content area and image from the row data, using the same
 * rules as the other tiles. It then fills the image with a transparent drawable and always adds
 * the view to the parent.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import org.welvoria.school.R
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class FooterRowHomeElement(homeElementInterface: HomeElementInterface) : HomeElementsBase(homeElementInterface) {
    private val parentView: FrameLayout = homeElementInterface.parentView
    private val context: Context = homeElementInterface.context
    private val data: TileAdapterModel = homeElementInterface.rowData
    private val viewModel: HomeViewModel = homeElementInterface.viewModel
    private val lifecycleOwner: LifecycleOwner = homeElementInterface.lifecycleOwner
    private var fragmentManager: FragmentManager = homeElementInterface.childFragmentManager

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_home_simple_element, parentView, false)

        // The outer container takes the full tile width and height from the row data.
        val params = ConstraintLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)

        val imgParams = view.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams as ViewGroup.LayoutParams
        val contentParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        imgParams.width = data.tileImageWidth
        imgParams.height = data.tileImageHeight
        // A zero height from the row data would collapse the image, so the image wraps its content
        // instead.
        if (imgParams.height == 0) {
            imgParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
        // The content area is 90% of the tile in each direction. For example, a 300×50 tile gives
        // a 270×45 content area.
        contentParams.width = (data.tileImageWidth * 0.9).toInt()
        contentParams.height = (data.tileImageHeight * 0.9).toInt()
        val actionContainer =
            view.findViewById<ConstraintLayout>(R.id.ll_tile_simple) as ConstraintLayout
        actionContainer.layoutParams = params
        val content = view.findViewById<LinearLayout>(R.id.shimmer_content)
        content.layoutParams = contentParams

        // The edited image parameters are assigned back so the new width and height take effect on
        // the image view.
        view.findViewById<AppCompatImageView>(R.id.img_tile_simple).layoutParams = imgParams
        // FIT_XY stretches the transparent drawable to fill whatever size the image was given.
        view.findViewById<AppCompatImageView>(R.id.img_tile_simple).scaleType =
            ImageView.ScaleType.FIT_XY
        // The footer shows only a transparent placeholder that takes no input
        view.findViewById<AppCompatImageView>(R.id.img_tile_simple)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_trans_pixel))
        view.findViewById<AppCompatImageView>(R.id.img_tile_simple).isEnabled = false
        view.findViewById<AppCompatImageView>(R.id.img_tile_simple).isClickable = false
        // Unlike the date tile, this view is added to the parent regardless of percentWidth.
        addToParent(view)
    }
}
