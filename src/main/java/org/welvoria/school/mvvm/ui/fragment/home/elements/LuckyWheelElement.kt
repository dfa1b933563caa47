/*
 * Builds a home-screen tile that hosts a lucky wheel, with all setup done in the constructor. It
 * inflates the row layout and sizes the tile and cover image from the row data, then passes the
 * cover URL and the image, shimmer and Lottie views to checkLoadImage. It fills the wheel with
 * twelve placeholder items. Each tap spins it to a random index, and the landing index is looked
 * up in dataLucky to show that item's text in a toast.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout

import java.util.Random

import org.welvoria.school.R
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.util.luckyWheel.LuckyWheelView
import org.welvoria.school.mvvm.util.luckyWheel.model.LuckyItem

class LuckyWheelElement(homeElementInterface: HomeElementInterface) : HomeElementsBase(homeElementInterface) {

    private val parentView = homeElementInterface.parentView
    private val context = homeElementInterface.context
    private val data = homeElementInterface.rowData
    /**
     * Shared list: the wheel draws it, getRandomIndex bounds its result by its size, and the
     * selection listener reads from it by index.
     */
    var dataLucky: ArrayList<LuckyItem> = ArrayList()

    init {
        val inflater = LayoutInflater.from(context)

        val luckyView: View = inflater.inflate(R.layout.row_home_luckywheel, parentView, false)

        // Both dimensions use tileImageWidth, so the tile is always square.
        val params = ConstraintLayout.LayoutParams(data.tileImageWidth, data.tileImageWidth)

        val view = luckyView.findViewById<AppCompatImageView>(R.id.img_tile_luckyWheel)

        // Throws if the inflated image view has no layout params.
        val imgParams = view.layoutParams
                ?: throw TypeCastException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        val paramsImg = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        imgParams.width = data.tileImageWidth
        imgParams.height = data.tileImageHeight
        // A tile height of 0 falls back to wrapping the image instead of collapsing it.
        if (imgParams.height == 0)
            imgParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        // The shimmer placeholder is 90% of the tile image, e.g. 200 by 100 gives 180 by 90.
        paramsImg.width = (data.tileImageWidth * 0.9).toInt()
        paramsImg.height = (data.tileImageHeight * 0.9).toInt()

        luckyView.findViewById<RelativeLayout>(R.id.ll_tile_luckywheel).layoutParams = params
        luckyView.findViewById<LinearLayout>(R.id.shimmer_content_luckywheel).layoutParams = paramsImg
        luckyView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder_luckywheel).visibility = View.VISIBLE

        val url: String = data.coverUrl

        checkLoadImage(imgParams, url, luckyView.findViewById<ImageView>(R.id.img_tile_luckyWheel), luckyView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder_luckywheel), luckyView.findViewById<LottieAnimationView>(R.id.lottie_tile_luckyWheel))

        // Three slice colours repeated for the twelve wheel items
        val colors = ArrayList<Int>()
        colors.add(-0xc20)
        colors.add(-0x1f4e)
        colors.add(-0x3380)
        colors.add(-0xc20)
        colors.add(-0x1f4e)
        colors.add(-0x3380)
        colors.add(-0xc20)
        colors.add(-0x1f4e)
        colors.add(-0x3380)
        colors.add(-0xc20)
        colors.add(-0x1f4e)
        colors.add(-0x3380)

        // The range 0..11 must match the twelve colours, because colors[i] throws once i passes
        // the list's end.
        for (i in 0..11) {
            val item = LuckyItem()
            item.topText = "Item $i"
            item.color = colors[i]
            dataLucky.add(item)
        }

        luckyView.findViewById<LuckyWheelView>(R.id.luckyWheel)
                .setData(dataLucky as List<LuckyItem>?)
        luckyView.findViewById<LuckyWheelView>(R.id.luckyWheel)
                .setRound(5)

        luckyView.findViewById<FrameLayout>(R.id.frame_luckywheel)
                .setOnClickListener {
                    luckyView.findViewById<LuckyWheelView>(R.id.luckyWheel).apply {
                        // A new random target is chosen on every tap.
                        startLuckyWheelWithTargetIndex(this@LuckyWheelElement.getRandomIndex())
                    }
                }

        luckyView.findViewById<LuckyWheelView>(R.id.luckyWheel)
                .setLuckyRoundItemSelectedListener(object : LuckyWheelView.LuckyRoundItemSelectedListener {
                    override fun LuckyRoundItemSelected(index: Int) {
                        // The index given here is used directly on dataLucky, so it must be one of
                        // the wheel's item positions.
                        Toast.makeText(context, dataLucky[index].topText.toString(), Toast.LENGTH_SHORT).show()
                    }
                })

        // With a percentWidth of 0, the tile is built but never added to the parent.
        if (data.percentWidth != 0)
            addToParent(luckyView)
    }

    /**
     * Any item of the wheel; with twelve items, 0 to 11.
     */
    fun getRandomIndex(): Int = Random().nextInt(dataLucky.size)
}
