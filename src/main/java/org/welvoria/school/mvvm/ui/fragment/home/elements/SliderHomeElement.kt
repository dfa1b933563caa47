/*
 * Builds a home-page image slider from the row's child tiles: it collects each child's cover URL,
 * sizes the BannerView and its shimmer placeholder from the row's tile dimensions, and hands the
 * URLs to the banner. The last reported slide is kept in AppSchema.sliderPositionHistory, keyed by
 * the row's serverId, and a rebuilt slider with a stored entry starts from it. Clicks map the
 * banner position back to the matching child and dispatch it. A row whose event is MiddleSlider
 * also publishes its BannerView and child list in AppSchema under the current pageId, and
 * SimpleHomeElement reads these for its ClickMiddle tiles.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.shimmer.ShimmerFrameLayout
import org.welvoria.school.R
import org.welvoria.school.controller.extention.checkLocalAndFullUrl
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerCallBacks
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerView

class SliderHomeElement(homeElementInterface: HomeElementInterface) :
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
            .inflate(R.layout.row_home_slider_itemview, parentView, false)
        //show the list
        val arr = data.childs
        // With no children the slider is left unconfigured, but the inflated row is still added to
        // the parent at the end.
        if (!arr.isNullOrEmpty()) {
            val itemLayoutParam = RelativeLayout.LayoutParams(
                data.tileImageWidth,
                data.tileImageHeight
            )
            val sliderView = row.findViewById<BannerView>(R.id.img_slider_home)
            sliderView.layoutParams = itemLayoutParam

            //for shimmer layout
            val shimmerContentLayoutParam = FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            //change width and height of shimmer layout
            shimmerContentLayoutParam.width = (data.tileImageWidth * 0.85).toInt()
            // The placeholder is 85% of the tile, truncated, so a 400 by 180 tile gives a 340 by
            // 153 placeholder.
            shimmerContentLayoutParam.height = (data.tileImageHeight * 0.85).toInt()
            val showShimmerLayout = row.findViewById<LinearLayout>(R.id.shimmer_slider_content)
            showShimmerLayout.layoutParams = shimmerContentLayoutParam
            val shimmerLayout = row.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder)


            shimmerLayout.visibility = View.VISIBLE
            sliderView.visibility = View.VISIBLE
            val urls = ArrayList<String>()

            // URLs are added in child order, so a banner position is also an index into childs,
            // and the click listener relies on that.
            for (i in 0 until arr.size) {
                urls.add(checkLocalAndFullUrl(arr[i].coverUrl))
            }

            val rowId = data.serverId
            //restore the slider position from history if it exists
            if (AppSchema.instance.sliderPositionHistory.containsKey(rowId)) {
                // Entries are written by positionChangeCallBack when pageId is "0", so rebuilding
                // a slider with the same serverId resumes at the last slide reported there.
                val position = AppSchema.instance.sliderPositionHistory[rowId]
                sliderView.setImagesUrlByPosition(urls,
                    shimmerLayout, data.tileImageWidth, data.tileImageHeight, position!!,
                    object : BannerCallBacks {
                        override fun positionChangeCallBack(position: Int) {
                            if (mainViewModel.pageId == "0")//only main home page
                                AppSchema.instance.sliderPositionHistory[rowId] = position
                        }

                        override fun saveImageViewAtViewModel(imgView: ImageView, imgUrl: String) {
                            // The slide's image URL serves as both the URL and the key, whereas
                            // SimpleHomeElement keys its view by serverId.
                            this@SliderHomeElement.saveImageViewAtViewModel(imgView, imgUrl, imgUrl)
                        }

                    })
            } else {
                //and show the main url
                sliderView.setImagesUrl(urls, shimmerLayout, data.tileImageWidth,
                    data.tileImageHeight, object : BannerCallBacks {
                        // These callbacks match the restore branch, and the banner starts from its
                        // default position instead of a stored one.
                        override fun positionChangeCallBack(position: Int) {
                            if (mainViewModel.pageId == "0")//only main home page
                                AppSchema.instance.sliderPositionHistory[rowId] = position
                        }

                        override fun saveImageViewAtViewModel(imgView: ImageView, imgUrl: String) {
                            this@SliderHomeElement.saveImageViewAtViewModel(imgView, imgUrl, imgUrl)
                        }
                    })
            }
            // The position indexes childs directly, matching the URL order built above.
            sliderView.setOnItemClickListener { position ->
                eventClick(data.childs!![position], mainViewModel)
            }
            if (data.event == "MiddleSlider") {
                // Both maps are keyed by pageId, so a later MiddleSlider row on the same page
                // replaces both entries, and ClickMiddle tiles then follow that slider and its
                // snapshot of childs taken by toList.
                AppSchema.instance.middleSlider.put(mainViewModel.pageId, sliderView)
                AppSchema.instance.sliderTiles.put(mainViewModel.pageId, arr.toList())
            }

        }
        //add parent
        addToParent(row)
    }
    //#region layout end
}
