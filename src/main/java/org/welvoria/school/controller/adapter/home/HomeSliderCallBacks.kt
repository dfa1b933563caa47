/*
 * Banner callbacks used when a remembered slider position was restored. Each position change is
 * stored under the tile's serverId in AppSchema's sliderPositionHistory, but only while the main
 * view model's pageId is "0". The image-view hook does nothing.
 */
package org.welvoria.school.controller.adapter.home

import android.widget.ImageView
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.util.viewUtils.Banner.BannerCallBacks

class HomeSliderCallBacks(
    private val parent: HomeBaseSliderObserver<*>,
    private val res: DynamicApiResult
) : BannerCallBacks {
    override fun positionChangeCallBack(position: Int) {
        if (parent.adp.mainViewModel.pageId == "0")
            AppSchema.instance.sliderPositionHistory[(parent.data.items[parent.index] as TileAdapterModel).serverId] = position
    }

    override fun saveImageViewAtViewModel(imgView: ImageView, imgUrl: String) {
    }
}
