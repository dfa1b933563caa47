/*
 * Shared base for home-screen elements: subclasses place their view into the parent container held
 * by the HomeElementInterface, load cover media into it, and register image views with the view
 * model. checkLoadImage picks a loader by the URL's file type. JPG and PNG go to an ImageView and
 * JSON goes to a Lottie view, and the shimmer placeholder is hidden once loading finishes. The
 * interface is shared state: its parentView receives every add and remove, and its viewModel
 * supplies the page id used in saved keys.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.facebook.shimmer.ShimmerFrameLayout
import org.welvoria.school.controller.extention.getFileType
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.loadJsonFileFromUrl
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

abstract class HomeElementsBase(private val homeElementInterface: HomeElementInterface) {
    fun addToParent(view: View) {
        // Clearing first means the container holds only this one view, so a second call replaces
        // the view instead of stacking it.
        homeElementInterface.parentView.removeAllViews()
        homeElementInterface.parentView.addView(view)
        homeElementInterface.parentView.invalidate()
        homeElementInterface.parentView.requestLayout()
    }

    fun removeFromParent(view: View) {
        homeElementInterface.parentView.removeView(view)
        homeElementInterface.parentView.invalidate()
        homeElementInterface.parentView.requestLayout()
    }

    fun checkLoadImage(
        params: LayoutParams,
        imgUrl: String,
        tileImage: ImageView,
        shimmer_holder: ShimmerFrameLayout,
        loadingView: LottieAnimationView,
        byShimmer: Boolean = true
    ) = when (getFileType(imgUrl)) {
        FileTypeEnum.JPG -> {
            // Passing null instead of the shimmer holder when byShimmer is false lets the image
            // load without a shimmer placeholder.
            loadImage(params, imgUrl, if (!byShimmer) null else shimmer_holder, tileImage)
        }

        FileTypeEnum.PNG -> {
            loadImage(params, imgUrl, if (!byShimmer) null else shimmer_holder, tileImage)
        }

        FileTypeEnum.JSON -> {
            loadJson(params, imgUrl, if (!byShimmer) null else shimmer_holder, loadingView)
        }

        // any other type is shown as an image inside the animation view
        else -> {
            loadImage(params, imgUrl, shimmer_holder, loadingView)
        }
    }

    private fun loadImage(
        params: LayoutParams,
        imgUrl: String,
        loadingView: ShimmerFrameLayout? = null,
        tileImage: ImageView
    ) {
        tileImage.layoutParams = params
        tileImage.scaleType = ImageView.ScaleType.FIT_XY
        tileImage.context.also {
            tileImage.loadImage(
                it,
                imageUrl = imgUrl,
                shimmerHolder = loadingView,
                imgPlaceHolder = tileImage
            )
        }
    }

    private fun loadJson(
        params: LayoutParams,
        jsonUrl: String,
        shimmerHolder: ShimmerFrameLayout? = null,
        loadingView: LottieAnimationView
    ) {
        loadingView.visibility = View.VISIBLE
        loadingView.layoutParams = params
        // The callback receives a local file path; if that file does not exist nothing further
        // runs, so the shimmer stays visible and no animation is set.
        loadJsonFileFromUrl(jsonUrl, {
            val yourFile = File(it)
            if (yourFile.exists()) {
                val stream = FileInputStream(yourFile)
                var composition: LottieComposition?
                val inputStream = BufferedInputStream(stream, 1024)
                // Parsing runs asynchronously with no cache key. The shimmer is hidden and the
                // composition applied only on success, and a failure is just logged.
                LottieCompositionFactory.fromJsonInputStream(inputStream, null)
                    .addListener { result ->
                        composition = result
                        Log.d("JsonAnim load :", "Success")
                        shimmerHolder?.let {
                            shimmerHolder.visibility = View.GONE
                        }
                        loadingView.setComposition(composition!!)
                    }
                    .addFailureListener { _ -> Log.d("JsonAnim load :", "Failed") }
            }
        })
    }

    fun saveImageViewAtViewModel(imgView: ImageView, imgUrl: String, imgKey: String) {
        val tmp = TileAdapterModel()
        tmp.imageView = imgView
        tmp.coverUrl = imgUrl
        // The key combines page id and element key, so pageId 3 with imgKey "cover" is stored as
        // "page3_cover", which keeps same-named images on different pages apart.
        homeElementInterface.viewModel.saveViewObject(
            "page" + homeElementInterface.viewModel.pageId + "_" + imgKey,
            tmp
        )
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun reCreateElement(homeElementInterface: HomeElementInterface) {
    }
}
