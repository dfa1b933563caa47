/*
 * Builds one slider tile for the home screen. It inflates the row layout, parses the tile's event
 * data into OnlineSliderEventData and starts a dynamic-form request through HomeViewModel. While
 * that request is pending, the banner shows only the tile's cover image. Results arrive through
 * OnlineSliderObserver, which reads this object's data, mainViewModel and tileList and then
 * refills tileList and replaces the banner images. The banner position is stored per serverId in
 * AppSchema's sliderPositionHistory, so a rebuilt slider opens at its last slide.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import com.google.gson.Gson

import kotlinx.android.synthetic.main.row_home_onlineslider_viewitem.view.*

import org.welvoria.school.R
import org.welvoria.school.controller.extention.checkLocalAndFullUrl
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.OnlineSliderEventData
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerCallBacks
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerView

class OnlineSliderHomeElement(homeElementInterface: HomeElementInterface) :
    HomeElementsBase(homeElementInterface) {

    private val parentView: FrameLayout = homeElementInterface.parentView
    private val context: Context = homeElementInterface.context
    /**
     * Public because OnlineSliderObserver reads serverId and the tile sizes from it.
     */
    val data: TileAdapterModel = homeElementInterface.rowData
    /**
     * Public so the observer's callbacks can check pageId.
     */
    val mainViewModel: MainViewModel = homeElementInterface.mainViewModel
    private val viewModel: HomeViewModel = homeElementInterface.viewModel
    private val lifecycleOwner: LifecycleOwner = homeElementInterface.lifecycleOwner
    private var fragmentManager: FragmentManager = homeElementInterface.childFragmentManager
    /**
     * Starts empty and is filled by OnlineSliderObserver, one model per slide, in slide order.
     * Click positions index into it.
     */
    var tileList: MutableList<TileAdapterModel> = mutableListOf()


    init {
        //add tile view to parent
        val tileView = LayoutInflater.from(context)
            .inflate(R.layout.row_home_onlineslider_viewitem, parentView, false)
        // The tile's eventData string holds the slider configuration as JSON: image field, API,
        // method and click behaviour.
        val sliderData = Gson().fromJson(data.eventData, OnlineSliderEventData::class.java)
        // The template API is resolved against the tile's serverId and the current base profile
        // before the request is sent.
        sliderData.api = createTemplateApi(
            sliderData.api,
            data.serverId,
            "",
            viewModel.baseProfile.value
        )

        // The request is keyed by serverId, which is the same key getSliderLiveData uses below to
        // deliver the result.
        viewModel.getDynamicFormData(
            data.serverId,
            sliderData.imgEl.toString(),
            sliderData.api,
            sliderData.method
        )

        // The banner is sized exactly to the tile's configured image dimensions.
        val layoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)

        tileView.img_slider_home.layoutParams = layoutParams
        val shimmerParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )


        // The shimmer placeholder is 85% of the tile size. For a 400×200 tile, that gives 340×170.
        shimmerParam.width = (data.tileImageWidth * 0.85).toInt()
        shimmerParam.height = (data.tileImageHeight * 0.85).toInt()

        tileView.shimmer_slider_content.layoutParams = shimmerParam

        tileView.shimmer_slider_holder.visibility = View.VISIBLE
        tileView.img_slider_home.visibility = View.VISIBLE

         // Until the API answers, the slider shows a single slide built from the cover URL.
         val sliderImgUrls =
            arrayListOf(
               checkLocalAndFullUrl(data.coverUrl)
            )
        // If this slider was shown before, it reopens at the saved position. Otherwise it starts
        // from the default.
        if (AppSchema.instance.sliderPositionHistory.containsKey(data.serverId)) {
            val lastPosition = AppSchema.instance.sliderPositionHistory[data.serverId]
            tileView.img_slider_home.setImagesUrlByPosition(
                sliderImgUrls,
                tileView.shimmer_slider_holder,
                data.tileImageWidth,
                data.tileImageHeight,
                lastPosition!!, object : BannerCallBacks {
                    override fun positionChangeCallBack(position: Int) {
                        // Positions are only recorded while pageId is "0". On other pages, the
                        // saved position stays untouched.
                        if (mainViewModel.pageId == "0") {
                            AppSchema.instance.sliderPositionHistory.put(
                                data.serverId,
                                position
                            )
                        }
                    }

                    // Left empty: this slider does not hand image views back to a view model.
                    override fun saveImageViewAtViewModel(imgView: ImageView, imgUrl: String) {
                    }
                })

        } else {

            tileView.img_slider_home.setImagesUrl(
                sliderImgUrls,
                tileView.shimmer_slider_holder,
                data.tileImageWidth,
                data.tileImageHeight,
                object : BannerCallBacks {
                    override fun positionChangeCallBack(position: Int) {
                        if (mainViewModel.pageId == "0") {
                            AppSchema.instance.sliderPositionHistory.put(
                                data.serverId,
                                position
                            )
                        }
                    }

                    override fun saveImageViewAtViewModel(imgView: ImageView, imgUrl: String) {
                    }

                })

        }


        // The observer receives the API result for this serverId and swaps in the real slides. It
        // is tied to lifecycleOwner, so it only gets updates while that owner is active.
        viewModel.getSliderLiveData(data.serverId.toString()).observe(
            lifecycleOwner,
            OnlineSliderObserver(this, sliderData, tileView, shimmerParam)
        )

        // Clicks are ignored while tileList is empty, which holds from the cover-only state until
        // a non-empty result has been parsed.
        tileView.img_slider_home.setOnItemClickListener(object : BannerView.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (tileList.size > 0) {
                    eventClick(tileList[position], mainViewModel)
                }
            }
        })

        // Attached only after sizes, images and listeners are all set up.
        addToParent(tileView)
    }


}
