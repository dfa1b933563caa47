/*
 * Turns a dynamic API result into the online slider's slides. The result text is parsed as a JSON
 * array of objects. Each object gives one image URL and one TileAdapterModel, which decides what a
 * click on that slide does. The models go into the element's tileList in the same order as the
 * image URLs, so a slide's position is also its index in tileList. If parsing fails or the array
 * is empty, the slider stays as the element left it, showing its cover image with no click
 * targets.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.row_home_onlineslider_viewitem.view.*

import org.welvoria.school.controller.extention.checkLocalAndFullUrl
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.mvvm.data.models.local.OnlineSliderEventData
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerCallBacks

/**
 * Holds the element and its inflated view, so it can update both tileList and the banner widgets.
 */
internal class OnlineSliderObserver(
    private val homeElement: OnlineSliderHomeElement,
    private val sliderData: OnlineSliderEventData,
    private val onlineSliderView: View,
    private val shimmerParam: FrameLayout.LayoutParams
) : Observer<DynamicApiResult> {

    /**
     * A null result is ignored.
     */
    override fun onChanged(t: DynamicApiResult?) {
        t?.let {
            val tileImagesList = arrayListOf<String>()
            val tileImagesTextList = arrayListOf<String>()

            // Any exception while parsing, for example malformed JSON, is turned into an empty
            // list instead of propagating.
            val result =
                try {
                    Gson().fromJson(
                        it.result,
                        Array<JsonObject>::class.java
                    ).toList()

                } catch (e: Exception) {
                    emptyList<JsonObject>()
                }
            // Only a non-empty result replaces the current slides. An empty or unparsable one
            // leaves tileList and the banner as they were.
            if (result.isNotEmpty()) {
                // The list is cleared first so that repeated results replace the slides rather
                // than append to them.
                homeElement.tileList.clear()
                for (`object` in result) {
                    // sliderData.imgEl names the JSON field that holds each slide's image URL.
                    val img_url = `object`.get(sliderData.imgEl.toString()).asString
                    tileImagesList.add(img_url)

                    val tileModel = TileAdapterModel()

                    // With clickEvent "Link", each slide gets its title from imageTitleEl (empty
                    // if absent) and its event data from linkElement. Any other clickEvent marks
                    // every slide "Disabled".
                    if (sliderData.clickEvent == "Link") {
                        tileModel.event = "Link"
                        val title = if (`object`.has(sliderData.imageTitleEl.toString()))
                            `object`.get(sliderData.imageTitleEl.toString()).asString
                        else
                            ""
                        tileModel.title = title
                        if (`object`.has(sliderData.linkElement)) {
                            tileModel.eventData = `object`.get(sliderData.linkElement).asString
                        }
                    } else {
                        tileModel.event = "Disabled"
                        tileModel.eventData = ""
                    }
                    // Added even for disabled slides, so tileList stays index-aligned with the
                    // image list.
                    homeElement.tileList.add(
                        tileModel
                    )
                }
                if (tileImagesList.isNotEmpty()) {
                    // The same 85%-sized shimmer parameters from the element are reapplied, and
                    // both the shimmer and the banner are made visible again before loading.
                    onlineSliderView.shimmer_slider_content.layoutParams = shimmerParam
                    onlineSliderView.shimmer_slider_holder.visibility = View.VISIBLE
                    onlineSliderView.img_slider_home.visibility = View.VISIBLE

                    val sliderImgUrls = ArrayList<String>()
                    // Each raw URL is passed through checkLocalAndFullUrl before it reaches the
                    // banner.
                    for (url in tileImagesList) {

                        sliderImgUrls.add(
                            checkLocalAndFullUrl(url)
                        )
                    }

                    // Restores the saved position for this serverId if one exists. The history key
                    // is the same one the element uses, so cover and loaded slides share a single
                    // entry.
                    if (AppSchema.instance.sliderPositionHistory.containsKey(homeElement.data.serverId)) {
                        val lastPosition =
                            AppSchema.instance.sliderPositionHistory[homeElement.data.serverId]
                        onlineSliderView.img_slider_home.setImagesUrlByPosition(
                            sliderImgUrls,
                            onlineSliderView.shimmer_slider_holder,
                            homeElement.data.tileImageWidth,
                            homeElement.data.tileImageHeight,
                            lastPosition!!, object : BannerCallBacks {
                                override fun positionChangeCallBack(position: Int) {
                                    // As in the element, positions are only saved while pageId is
                                    // "0".
                                    if (homeElement.mainViewModel.pageId == "0") {
                                        AppSchema.instance.sliderPositionHistory.put(
                                            homeElement.data.serverId,
                                            position
                                        )
                                    }
                                }

                                // Intentionally empty, matching the element's callbacks.
                                override fun saveImageViewAtViewModel(
                                    imgView: ImageView,
                                    imgUrl: String
                                ) {
                                }
                            })

                    } else {

                        onlineSliderView.img_slider_home.setImagesUrl(
                            sliderImgUrls,
                            onlineSliderView.shimmer_slider_holder,
                            homeElement.data.tileImageWidth,
                            homeElement.data.tileImageHeight,
                            object : BannerCallBacks {
                                override fun positionChangeCallBack(position: Int) {
                                    if (homeElement.mainViewModel.pageId == "0") {
                                        AppSchema.instance.sliderPositionHistory.put(
                                            homeElement.data.serverId,
                                            position
                                        )
                                    }
                                }

                                override fun saveImageViewAtViewModel(
                                    imgView: ImageView,
                                    imgUrl: String
                                ) {
                                }

                            })

                    }
                }
            }
        }
    }
}
