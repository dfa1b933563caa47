package org.welvoria.school.mvvm.util.viewUtils.Banner

import android.widget.ImageView

/** What a BannerView reports: the page it turned to, and each image view with its url. */
interface BannerCallBacks {
    fun positionChangeCallBack(position: Int)
    fun saveImageViewAtViewModel(imgView: ImageView, imgUrl: String)
}
