/*
 * Turns a list of image urls into pages of a ViewPager. Each page is an image view of a fixed size
 * that Glide loads asynchronously. Each page's view is handed to the callbacks when it is built.
 * Page changes are reported 1-based, like sliderPosition. Item clicks go to whichever listener is
 * set at click time.
 */
package org.welvoria.school.mvvm.util.viewUtils.Banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * An image slider: one page per url, loaded into an image view of the given size; the shimmer
 * placeholder is hidden once the pages are set. [sliderPosition] counts from 1.
 */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    val sliderPosition: Int get() = currentItem + 1

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setImagesUrl(urls: List<String>, shimmer: ShimmerFrameLayout, width: Int, height: Int, callBacks: BannerCallBacks) =
        setImagesUrlByPosition(urls, shimmer, width, height, 1, callBacks)

    /**
     * Replaces the adapter and the page listener on every call, so calling it again for new urls
     * does not stack callbacks.
     */
    fun setImagesUrlByPosition(urls: List<String>, shimmer: ShimmerFrameLayout, width: Int, height: Int, position: Int, callBacks: BannerCallBacks) {
        adapter = object : PagerAdapter() {
            override fun getCount() = urls.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun destroyItem(container: ViewGroup, index: Int, item: Any) = container.removeView(item as View)
            override fun instantiateItem(container: ViewGroup, index: Int): Any {
                val image = ImageView(context).apply {
                    layoutParams = LayoutParams().also { it.width = width; it.height = height }
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // The index is captured when the page is built, so the click reports that
                    // page's 0-based index.
                    setOnClickListener { itemClickListener?.onItemClick(index) }
                }
                Glide.with(context).load(urls[index]).into(image)
                // Called each time the pager builds a page, so a url can be reported more than
                // once as pages are destroyed and rebuilt.
                callBacks.saveImageViewAtViewModel(image, urls[index])
                container.addView(image)
                return image
            }
        }
        // This clears every page-change listener on the pager, including ones added elsewhere.
        clearOnPageChangeListeners()
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(index: Int) = callBacks.positionChangeCallBack(index + 1)
        })
        // Position is 1-based and clamped to the pages that exist. Position 3 with 5 urls selects
        // item 2. Position 0 selects item 0. With no urls the range is 0..0, so the pager stays at
        // 0.
        currentItem = (position - 1).coerceIn(0, (urls.size - 1).coerceAtLeast(0))
        shimmer.stopShimmer()
        // The placeholder is hidden as soon as the adapter is set, before Glide has finished
        // loading any image.
        shimmer.visibility = View.GONE
    }
}
