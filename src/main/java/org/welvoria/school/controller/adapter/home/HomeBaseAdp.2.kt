package org.welvoria.school.controller.adapter.home

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_tile_vertical.view.*

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.flashcard.FlashCardItem
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class HomeBaseAdp(values: Map<String, Any>, containerView: View) : MoreViewHolder<RowAdapterModel?>(values, containerView) {

    lateinit var mainViewModel: MainViewModel

    //view model
    private lateinit var viewModel: HomeViewModel

    //adapter
    private val verticalAdapter: MoreAdapter by lazy { inVerticalAdapter() }

    // methode container
    class SimpleAdapter {
        fun initAdapter(rc_view: RecyclerView, mainViewModel: MainViewModel, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            // A local lazy delegate runs its initializer on the first read, which is the return
            // below. So every initAdapter call builds and returns a fresh adapter for rc_view.
            val simpleAdapter: MoreAdapter by lazy {
                simpleAdapterInitializer(mainViewModel, vModel, homeFrag, rc_view)
            }
            return simpleAdapter
        }
    }

    class ScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView, mainViewModel: MainViewModel, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            val scrollHorizontalAdapter: MoreAdapter by lazy {
                scrollHorizontalAdapterInitializer(mainViewModel, vModel, homeFrag, rc_view)
            }
            return scrollHorizontalAdapter
        }
    }

    class InnerScrollHorizontalAdapter {
        fun initAdapter(rc_view: RecyclerView, mainViewModel: MainViewModel, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            val innerScrollHorizontalAdapter: MoreAdapter by lazy {
                innerScrollHorizontalAdapterInitializer(mainViewModel, vModel, homeFrag, rc_view)
            }
            return innerScrollHorizontalAdapter
        }
    }

    class TemplateAdapter {
        fun initAdapter(rc_view: RecyclerView, mainViewModel: MainViewModel, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            val templateAdapter: MoreAdapter by lazy { templateAdapterInitializer(mainViewModel, vModel, homeFrag, rc_view) }
            return templateAdapter
        }
    }

    class InnerTemplateAdapter {
        fun initAdapter(rc_view: RecyclerView, mainViewModel: MainViewModel, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            val innerTemplateAdapter: MoreAdapter by lazy { innerTemplateAdapterInitializer(mainViewModel, vModel, homeFrag, rc_view) }
            return innerTemplateAdapter
        }
    }

    class FormBuilderAdapter {
        fun initAdapter(rc_view: RecyclerView, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            val formBuilderAdapter: MoreAdapter by lazy {
                formBuilderAdapterInitializer(vModel, homeFrag, rc_view)
            }
            return formBuilderAdapter
        }
    }

    class RollAdapter {
        fun initAdapter(rc_view: RecyclerView, vModel: HomeViewModel, homeFrag: HomeFragment): MoreAdapter {
            val rollAdapter: MoreAdapter by lazy {
                rollAdapterInitializer(vModel, homeFrag, rc_view)
            }
            return rollAdapter
        }
    }

    class MultiRollAdapter {
        /**
         * This is the same as RollAdapter, but it also passes rouletteData to its initializer.
         */
        fun initAdapter(rc_view: RecyclerView, vModel: HomeViewModel, homeFrag: HomeFragment, rouletteData: RouletteData): MoreAdapter {
            val rollAdapter: MoreAdapter by lazy {
                multiRollAdapterInitializer(vModel, homeFrag, rouletteData, rc_view)
            }
            return rollAdapter
        }
    }

    init {
        // The values map must hold a MainViewModel under "mainViewModel". The cast throws if that
        // key is missing or holds another type.
        mainViewModel = values["mainViewModel"] as MainViewModel
    }

    /**
     * Builds the adapter that shows vertical tiles.
     */
    private fun inVerticalAdapter(): MoreAdapter {
        return MoreAdapter().apply {
            register_more(TileAdapterModel::class.java, R.layout.item_tile_vertical) { data, containerView, _ ->
                val params =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )

                // Tiles are drawn at 90% of the model's size, truncated toward zero. For example,
                // a width of 333 becomes 299.7, which is stored as 299.
                params.width = (data.tileImageWidth *0.9).toInt()
                params.height = (data.tileImageHeight *0.9).toInt()

                // The scaled size goes on the shimmer content frame, so the placeholder and loaded
                // tile share one box.
                containerView.shimmer_vertical_content.layoutParams = params

                loadImage(
                    containerView.img_tile_vertical,
                    MApp.applicationContext(),
                    data.coverUrl,
                    containerView.shimmer_vertical_holder,
                    containerView.img_tile_vertical
                )

                // Setting a listener replaces the previous one, so a recycled view sends clicks
                // for the tile it now shows.
                containerView.img_tile_vertical.setOnClickListener { eventClick(data, mainViewModel) }
            }
        }
    }

    class VerticalHolder(values: Map<String, Any?>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {

        private lateinit var mainViewModel: MainViewModel
        init {
            mainViewModel = values["mainViewModel"] as MainViewModel
        }

        /**
         * This binds the same way as inVerticalAdapter. The size is recomputed on every bind
         * because a recycled view still carries the previous tile's params.
         */
        override fun bindData(data: TileAdapterModel, payloads: MutableList<out Any>) {
            // The WRAP_CONTENT values are overwritten right away by the explicit scaled pixel
            // sizes.
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            params.width = (data.tileImageWidth *0.9).toInt()
            params.height = (data.tileImageHeight *0.9).toInt()

            containerView.shimmer_vertical_content.layoutParams = params

            loadImage(view = containerView.img_tile_vertical,
                context = MApp.applicationContext(),
                urlImage = data.coverUrl,
                shimmerCadre = containerView.shimmer_vertical_holder,
                view2 = containerView.img_tile_vertical)

            containerView.img_tile_vertical.setOnClickListener { eventClick(data, mainViewModel) }
        }
    }

    class SimpleHolder(values: Map<String, Any?>, containerView: View) :
        MoreViewHolder<TileAdapterModel>(values, containerView) {

        private lateinit var mainViewModel: MainViewModel
        private lateinit var viewModel: HomeViewModel
        private lateinit var flashItemData: FlashCardItem
        private var flashCount = 0
        var flashIsFront = false
        var flipAnimFinish = false

        init {
            mainViewModel = values["mainViewModel"] as MainViewModel
            // This holder also needs a HomeViewModel under "viewModel". The cast throws if it is
            // missing.
            viewModel = values["viewModel"] as HomeViewModel
            // Each holder starts with the front flag set and the flip-finished flag set.
            flashIsFront = true
            flipAnimFinish = true
        }
    }
}
