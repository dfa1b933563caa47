package org.welvoria.school.controller.adapter.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.shimmer.ShimmerFrameLayout
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel

class HomeBaseAdp(values: Map<String, Any>, containerView: View) :
    MoreViewHolder<RowAdapterModel>(values, containerView) {
    private lateinit var mainViewModel: MainViewModel

    // Binds one tile of a horizontal row: sizes its layout and image, loads the cover
    // and forwards image clicks to the main view model.
    class InnerScrollHorizontalHolder(values: Map<String, Any>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {
        /**
         * The values map must hold a MainViewModel under "mainViewModel", or this cast throws when
         * the holder is built.
         */
        private val mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel

        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {
            containerView.findViewById<ConstraintLayout>(R.id.ll_tile_simple).also {
                // Assigning layoutParams back, rather than only mutating them, makes the view
                // request a new layout with the tile's size.
                it.layoutParams = (it.layoutParams as ViewGroup.LayoutParams).apply {
                    width = scrollData.tileImageWidth
                    height = scrollData.tileImageHeight
                }
            }

            // The image gets the same size as its container, so the cover fills the whole tile.
            containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple).also {
                it.layoutParams = (it.layoutParams as ViewGroup.LayoutParams).apply {
                    width = scrollData.tileImageWidth
                    height = scrollData.tileImageHeight
                }
                // FIT_XY stretches the cover to the exact tile size, ignoring its aspect ratio.
                it.scaleType = ImageView.ScaleType.FIT_XY
                it.loadImage(
                    MApp.applicationContext() as Context,
                    scrollData.coverUrl,
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder),
                    it
                )
                // Set on every bind so a recycled holder reports the tile it currently shows.
                it.setOnClickListener {
                    scrollData.eventClick(mainViewModel)
                }
            }
        }
    }
}
