package org.welvoria.school.controller.adapter.home

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteQuestionAndImages
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.welvoria.school.mvvm.util.Resource

class HomeBaseAdp(values: Map<String, Any>, containerView: View) : MoreViewHolder<RowAdapterModel>(values, containerView) {

    private lateinit var viewModel: HomeViewModel
    private lateinit var homeFragment: HomeFragment

    class InnerScrollHorizontalAdapter {
        fun initAdapter(
            rc_view: RecyclerView,
            mainViewModel: MainViewModel,
            vModel: HomeViewModel,
            homeFrag: HomeFragment
        ): MoreAdapter {
            // The lazy block runs on its first read, which is the return below. Every call
            // therefore builds a new MoreAdapter and sets it as rc_view's adapter.
            val innerScrollHorizontalAdapter: MoreAdapter by lazy {
                val moreAdapter = MoreAdapter()
                rc_view.adapter = moreAdapter
                // The holders built for TileAdapterModel get this map as their values.
                // ScrollHorizontalHolder reads these exact keys in its init, so renaming one here
                // breaks that cast.
                moreAdapter.register(
                    TileAdapterModel::class.java,
                    mapOf(
                        "mainViewModel" to mainViewModel,
                        "viewModel" to vModel,
                        "homeFragment" to homeFrag
                    )
                )
                moreAdapter
            }
            return innerScrollHorizontalAdapter
        }
    }

    class MultiRollHolder(values: Map<String, Any>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {
        lateinit var viewModel: HomeViewModel
        private lateinit var homeFragment: HomeFragment
        /**
         * The index persists across binds of this holder and is reset to 0 once it passes the end
         * of the loaded list.
         */
        var questionNumber = 0
        private lateinit var rouletteData: RouletteData
        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            getRouletteData(data, rouletteData)
            // LinearLayout.LayoutParams with gravity assumes the frame's parent is a LinearLayout.
            val params = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            params.gravity = Gravity.CENTER
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).layoutParams = params

            // Passing the parent with attachToRoot false gives the row that parent's layout params
            // without adding it yet.
            val rowMultiRouletteInc =
                LayoutInflater.from(itemView.context).inflate(
                    R.layout.row_multi_roulette_inc, containerView.findViewById<FrameLayout>(
                        R.id.ll_tile_multi_roll
                    ), false
                )
            // Clearing first keeps a rebind of this holder from stacking a second roulette row.
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).removeAllViews()
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll)
                .addView(rowMultiRouletteInc)

            val parsedRouletteData =
                Gson().fromJson(
                    data.eventData,
                    RouletteData::class.java
                )
            // Show the loading or failure state while the form data of this tile is being fetched
            viewModel.loadFormDataStatus[data.serverId]!!.observe(homeFragment,
                { map: Map<Int, Map<Int, Resource<RouletteQuestionAndImages>>> ->
                    var isLoading = false
                    var isError = false
                    if (map[data.serverId] != null && map[data.serverId]!!.isNotEmpty()) {
                        for (series in map[data.serverId]!!) {
                            if (series.value is Resource.Error<*>) {
                                isError = true
                            } else if (series.value is Resource.Loading<*>) {
                                isLoading = true
                            }
                        }
                        if (!isLoading) {
                            if (!isError) {
                                // Questions are fetched only once every form has finished without
                                // error and the questions list is still empty. This keeps a repeat
                                // status change from starting another fetch.
                                if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                                    if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                        viewModel.getRouletteQuestionsAndImages(
                                            data.serverId
                                        )

                                    }
                                }
                            } else {
                                // The failure and loading views change only while no questions are
                                // held. A later error therefore never hides a roulette that is
                                // already filled.
                                if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                                    if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                        rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.rl_multi_roll_failure_cnt).visibility =
                                            View.VISIBLE
                                        rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                                            View.GONE
                                    }
                                }

                            }
                        } else {
                            if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                                if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).gravity =
                                        Gravity.CENTER
                                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                })
            viewModel.rouletteQuestionsAndImages[data.serverId]!!.observe(
                homeFragment
            ) { list: List<RouletteQuestionAndImages>? ->
                if (list.isNullOrEmpty()) {
                    val loadingView =
                        rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist)
                    loadingView.gravity = Gravity.CENTER
                    loadingView.visibility = View.VISIBLE
                } else {
                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                        View.GONE
                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.rl_multi_roll_failure_cnt).visibility =
                        View.GONE
                    rowMultiRouletteInc.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist).visibility =
                        View.GONE
                    // Start over when the saved question index is out of range
                    if (questionNumber >= list.size) {
                        questionNumber = 0
                    }
                    runMultiRoulette(
                        data,
                        list, parsedRouletteData, questionNumber
                    )
                }
            }

            rowMultiRouletteInc.findViewById<ImageView>(R.id.btn_multi_roll_retry)
                .setOnClickListener {
                    // Retry reuses the config parsed from this bind's eventData and starts both
                    // form requests again.
                    getRouletteData(data, parsedRouletteData)
                }
        }

        private fun getRouletteData(data: TileAdapterModel, rouletteData: RouletteData) {
            // Only sourceType 1 starts a fetch; any other value leaves the tile untouched.
            if (rouletteData.sourceType == 1) {
                // A status entry is set for both form ids before either request starts. This lets
                // the observer above see both forms in the tile's map.
                viewModel.setFormDataStatus(data.serverId, rouletteData.connection!!.questionApiFormId)
                viewModel.setFormDataStatus(data.serverId, rouletteData.connection!!.imagesApiFormId)

                viewModel.getRouletteQuestionsFormInfo(
                    rouletteData.connection!!.questionApiFormId,
                    AppSchema.instance.appId.toInt(),
                    data.serverId,
                    rouletteData.connection!!.questionFormElement.toString()
                )

                viewModel.getRouletteQuestionImagesFormInfo(
                    rouletteData.connection!!.imagesApiFormId,
                    AppSchema.instance.appId.toInt(),
                    data.serverId,
                    rouletteData.connection!!.imageQuestionIdFormElement.toString(),
                    rouletteData.connection!!.imageFormElement.toString()
                )
            }
        }

    }

    class ScrollHorizontalHolder(values: Map<String, Any>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {
        private lateinit var mainViewModel: MainViewModel
        private lateinit var viewModel: HomeViewModel
        private lateinit var homeFragment: HomeFragment

        init {
            // A missing or wrongly typed entry throws here while the holder is being built, not
            // later during bind.
            mainViewModel = values["mainViewModel"] as MainViewModel
            viewModel = values["viewModel"] as HomeViewModel
            homeFragment = values["homeFragment"] as HomeFragment

        }

        override fun bindData(scrollData: TileAdapterModel, payloads: List<Any>) {
            with(containerView.findViewById<ConstraintLayout>(R.id.ll_tile_simple)) {
                // The params are reassigned so the view lays itself out again at the new size.
                val params = layoutParams as ViewGroup.LayoutParams
                params.width = scrollData.tileImageWidth
                params.height = scrollData.tileImageHeight
                layoutParams = params
            }
            val imgTileSimple = containerView.findViewById<AppCompatImageView>(R.id.img_tile_simple)
            val params = imgTileSimple.layoutParams as ViewGroup.LayoutParams
            params.width = scrollData.tileImageWidth
            params.height = scrollData.tileImageHeight
            // The image's LayoutParams object is handed to the background view, so both views
            // share one instance. A later size change on either one applies to both.
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).layoutParams =
                params
            containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                loadImage(
                    MApp.applicationContext(),
                    scrollData.coverUrl,
                    containerView.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder),
                    containerView.findViewById<AppCompatImageView>(R.id.img_bg_tile_simple)
                )
            }

/******************************************************Inner Scroll Horizontal Recycler******************************************************/
            if (!scrollData.childs.isNullOrEmpty()) {
                // toList takes a copy, so the inner adapter doesn't hold the model's own
                // collection.
                val childList = scrollData.childs!!.toList()
                // Vertical scrolling is turned off so vertical drags on this row go to the outer
                // list.
                val manager = object : LinearLayoutManager(itemView.context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                manager.orientation = LinearLayoutManager.HORIZONTAL
                // With a horizontal orientation, the first child is placed at the right edge.
                manager.reverseLayout = true
                containerView.findViewById<RecyclerView>(R.id.rc_simple_row).apply {
                    visibility = View.VISIBLE
                    layoutManager = manager
                    InnerScrollHorizontalAdapter().initAdapter(
                        containerView.findViewById(R.id.rc_simple_row),
                        mainViewModel, viewModel, homeFragment
                    ).apply {
                        // The old items are dropped before loading, so the row shows only this
                        // tile's children.
                        list.clear()
                        removeAllData()
                        loadData(childList)
                    }
                }
            }
        }

    }
}
