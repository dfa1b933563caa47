package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class HomeBaseAdp(values: Map<String, Any>, containerView: View) :
    MoreViewHolder<RowAdapterModel>(values, containerView) {
    private lateinit var viewModel: HomeViewModel
    lateinit var mainViewModel: MainViewModel
    class InnerTemplateHolder(values:Map<String, Any>,containerView:View):MoreViewHolder<TileAdapterModel>(
        values,
        containerView
    ) {
        /**
         * The values map must hold these keys with these types, or building the holder throws.
         */
        private val mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel
        private val viewModel: HomeViewModel = values["viewModel"] as HomeViewModel


        private fun setMargins(myView: View, l: Int, t: Int, r: Int, b: Int) {
            val p = myView.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
        }

        /**
         * A null argument keeps the current margin on that side. The parent must use
         * RelativeLayout.LayoutParams, or the cast throws.
         */
        private fun lSetMargins(linear: LinearLayout, l: Int?=null, t: Int?=null, r: Int?=null, b: Int?=null) {
            val layoutParams = linear.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(
                l ?: layoutParams.leftMargin,
                t ?: layoutParams.topMargin,
                r ?: layoutParams.rightMargin,
                b ?: layoutParams.bottomMargin
            )
            // The view is redrawn and laid out again so the new margins take effect.
            linear.invalidate()
            linear.requestLayout()
        }
        private fun showRealObjects(
            realObjects: ArrayList<View>,
            shimmerObjects: ArrayList<ShimmerFrameLayout>
        ) {
            // Shimmer placeholders are hidden before the real views are shown.
            for (item in shimmerObjects) {
                item.visibility = View.GONE
            }

            for (item in realObjects) item.visibility = View.VISIBLE
        }

        private fun setTemplateData(
            template: TemplateChildes,
            model: TileAdapterModel
        ) {
            val childes = Gson().fromJson(model.description, TemplateChildes::class.java)
        }

        private fun callEventClick(tile: TileAdapterModel){
            // The page id is set before the event is dispatched.
            mainViewModel.setPageId(tile.serverId.toString())
            if (tile.event == "Link"){
                // A "Link" tile has its eventData rewritten in place, so the change stays on the
                // model after the click.
                tile.eventData = tile.eventData.createTemplateApi(
                    pageId = tile.serverId,
                    item = tile.eventData,
                    profile = viewModel.baseProfile.value
                )
            }
            eventClick(tile,mainViewModel)
        }
    }

    class TemplateHolder(values: Map<String, Any>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {

        private val mainViewModel: MainViewModel = values["mainViewModel"] as MainViewModel
        private val viewModel: HomeViewModel = values["viewModel"] as HomeViewModel
        private val homeFragment :HomeFragment = values["homeFragment"] as HomeFragment

        override fun bindData(rowCart: TileAdapterModel, payloads: List<Any>) {
            // A "ScrollHorizontal" row makes its container wrap its content in both dimensions.
            if (rowCart.description == "ScrollHorizontal"){
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val linear = containerView.findViewById<RelativeLayout>(R.id.rl_recycle_template)
                linear.layoutParams = params
            }

            when {
                rowCart.tileStatus == TileStatus.LOADING ->{
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.VISIBLE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE
                    containerView.findViewById<LottieAnimationView>(R.id.template_lottie_loading).playAnimation()
                }

                rowCart.tileStatus == TileStatus.FAILURE ->{
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.VISIBLE
                    // The retry listener is rebuilt on every bind, so it always refers to the tile
                    // bound last.
                    containerView.findViewById<ImageView>(R.id.btn_template_retry).setOnClickListener(templateRetryListener(rowCart))
                }
                // LOADING and FAILURE are tested before the children, so a tile that is loading or
                // failed shows that state even when it has no children.
                rowCart.childs.isNullOrEmpty() -> {
                    val rlParams = RelativeLayout.LayoutParams(
                        rowCart.tileImageWidth,
                        rowCart.tileImageHeight
                    )
                    // The no-data image takes the tile's image size and is stretched to fill it
                    // exactly.
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).layoutParams =rlParams
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).scaleType =ImageView.ScaleType.FIT_XY
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.VISIBLE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    val inputData: TemplateData = Gson().fromJson(
                        rowCart.eventData,
                        TemplateData::class.java
                    )
                    // The tile's own coverUrl takes precedence; the template's no-data cover from
                    // eventData is used only when coverUrl is null or empty.
                    val noDataCover = if(rowCart.coverUrl.isNullOrEmpty())
                        inputData.templateNoDataCover
                    else rowCart.coverUrl
                    // With no cover from either source, no image is requested and the no-data
                    // views stay as set above.
                    if (!noDataCover.isNullOrEmpty()){
                        containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).loadImage(
                            itemView.context,
                            noDataCover,
                            null,
                            containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found),
                            {
                                // When loadImage invokes this callback, the no-data container is
                                // hidden again.
                                containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                            }
                        )
                    }

                }
                else ->{
                    containerView.findViewById<RelativeLayout>(R.id.template_data_not_exist).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.template_loading_view).visibility = View.GONE
                    containerView.findViewById<AppCompatImageView>(R.id.imv_data_not_found).visibility = View.GONE
                    containerView.findViewById<RelativeLayout>(R.id.rl_template_failure_cnt).visibility = View.GONE

                    val layoutManager = LinearLayoutManager(itemView.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    // With reverseLayout on a horizontal list, the first child sits at the end
                    // edge, so the row fills from the right.
                    layoutManager.reverseLayout = true
                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).layoutManager = layoutManager
                    // The inner row does not pass its scrolling on to a nested-scrolling parent.
                    containerView.findViewById<RecyclerView>(R.id.rc_template_row).isNestedScrollingEnabled = false

                    val rc =  InnerTemplateAdapter().initAdapter(
                        containerView.findViewById(R.id.rc_template_row),
                        mainViewModel,
                        viewModel,homeFragment
                    )
                    // Both the backing list and the adapter data are emptied before loading, so a
                    // recycled holder does not keep the previous row's children.
                    rc.list.clear()
                    rc.removeAllData()
                    // childs is non-null and non-empty here because the branch above takes the
                    // null or empty case.
                    rc.loadData(rowCart.childs!!.toList())
                }
            }
        }
    }

    class InnerTemplateAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag:HomeFragment
        ): MoreAdapter = lazy(innerTemplateAdapterInitializer (mainViewModel,vModel,homeFrag,rc_view)).value
    }
}
