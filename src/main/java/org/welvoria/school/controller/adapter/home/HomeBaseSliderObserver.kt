/*
 * Turns a dynamic API result into the home banner slider for one tile. The JSON text is read as an
 * array of objects, one image URL is taken from each object, and the URLs go to the BannerView
 * inside adp.containerView. The tile is data.items[index], cast to TileAdapterModel, and it
 * supplies the image size and the serverId key. AppSchema's sliderPositionHistory is shared state.
 * If the map already holds that serverId, the banner resumes there with HomeSliderCallBacks;
 * otherwise it starts fresh with HomeSliderCallBacksAlt. Both callbacks write later positions back
 * into the map.
 */
package org.welvoria.school.controller.adapter.home

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.welvoria.school.R
import org.welvoria.school.controller.extention.checkLocalAndFullUrl
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.mvvm.data.models.local.OnlineSliderEventData
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerView

class HomeBaseSliderObserver<T>(
    val adp: HomeBaseAdp,
    val sliderData: OnlineSliderEventData,
    val shimmerParam: FrameLayout.LayoutParams,
    val data: RowAdapterModel,
    val index: Int
) : Observer<DynamicApiResult> {

    /**
     * A null result, a result that fails to parse, or an empty array leaves the views untouched.
     */
    override fun onChanged(result: DynamicApiResult?) {
        if (result != null) {
            var imgsUrl = mutableListOf<String>()
            var dataList: List<JsonObject> = mutableListOf()
            try {
                dataList = Gson().fromJson<Array<JsonObject>>(result.result, Array<JsonObject>::class.java)
                    .toList()
            } catch (e: Exception) {
                dataList = mutableListOf()
            }
            if (dataList.isNotEmpty()) {
                for (list in dataList) {
                    // Each object must carry the field named by sliderData.imgEl, holding a
                    // string, and the URLs keep the array's order.
                    val img = list.get("${sliderData.imgEl}").asString
                    imgsUrl.add(img)
                }
                if (imgsUrl.isNotEmpty()) {
                    // The shimmer placeholder is sized by shimmerParam and made visible, the
                    // banner is shown and the category row is hidden, all before the images are
                    // handed over together with layoutShimmer.
                    val shimmerSliderContent =
                        adp.containerView.findViewById<LinearLayout>(R.id.shimmer_slider_content)
                    shimmerSliderContent.layoutParams = shimmerParam
                    val layoutShimmer =
                        adp.containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_slider_holder)
                    layoutShimmer.visibility = View.VISIBLE
                    isShow(true, adp.containerView.findViewById<BannerView>(R.id.img_slider_home))
                    isShow(false, adp.containerView.findViewById<RecyclerView>(R.id.rc_cat_row))
                    val finalImgList: MutableList<String> = mutableListOf()
                    for (img in imgsUrl)
                        finalImgList.add(img.checkLocalAndFullUrl())
                    // Resume the slider at the position remembered for this tile
                    if (AppSchema.instance.sliderPositionHistory.containsKey((data.items[index] as TileAdapterModel).serverId)) {
                        // containsKey was checked just above, so a stored entry is expected here.
                        val position = AppSchema.instance.sliderPositionHistory[(data.items[index] as TileAdapterModel).serverId]
                        adp.containerView.findViewById<BannerView>(R.id.img_slider_home)
                            .setImagesUrlByPosition(
                                finalImgList,
                                layoutShimmer,
                                (data.items[index] as TileAdapterModel).tileImageWidth,
                                (data.items[index] as TileAdapterModel).tileImageHeight,
                                position!!,
                                HomeSliderCallBacks(this, result)
                            )
                    } else {
                        // There is no history for this serverId, so no start position is passed.
                        adp.containerView.findViewById<BannerView>(R.id.img_slider_home)
                            .setImagesUrl(finalImgList,layoutShimmer,(data.items[index] as TileAdapterModel).tileImageWidth,
                                (data.items[index] as TileAdapterModel).tileImageHeight,HomeSliderCallBacksAlt(this, result))
                    }
                }
            }
        }
    }


}
