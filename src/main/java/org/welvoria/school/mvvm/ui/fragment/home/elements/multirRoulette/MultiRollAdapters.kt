/*
 * Shows each home-screen tile as a picture roulette: a question with four pictures, where tapping
 * one picture records it and moves on to the next question. Binding a tile starts the form
 * requests for that tile, then watches two view-model LiveData maps keyed by the tile's serverId.
 * One tracks how the form requests are going and the other holds the loaded questions with their
 * images. The load status picks the loading, failure or reload path. A non-empty question list is
 * handed to runMultiRoulette, which builds the four picture slots. A single questionNumber counter
 * in the adapter picks which question is shown. It advances after a tap or when a question has too
 * few images, and wraps to zero in the questions observer.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.multirRoulette

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson

import kotlin.random.Random

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteImages
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteQuestionAndImages
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteTitlePosition
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.welvoria.school.mvvm.util.Resource
import org.jetbrains.anko.runOnUiThread

/**
 * Items come from the AsyncListDiffer. The constructor's rouletteData drives the first request on
 * each bind, while the retry button uses the tile's own eventData parsed as RouletteData.
 */
class MultiRollAdapters(
    val viewModel: HomeViewModel,
    val lifecycleOwner: LifecycleOwner,
    val rouletteData: RouletteData,
) :
    RecyclerView.Adapter<MultiRollAdapters.ViewHolder>() {
    /**
     * Index of the question to show. It is one value for the whole adapter, so every bound tile
     * reads and advances the same counter.
     */
    private var questionNumber = 0
    private val differCallBack = object : DiffUtil.ItemCallback<TileAdapterModel>() {
        // Two tiles count as the same item only when they are equal as whole objects.
        override fun areItemsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel): Boolean {
            return oldItem == newItem
        }

        // Once two tiles count as the same item, their contents count as unchanged when the
        // serverId matches, so other field changes cause no rebind.
        override fun areContentsTheSame(oldItem: TileAdapterModel, newItem: TileAdapterModel): Boolean {
            return newItem.serverId == oldItem.serverId
        }
    }
    /**
     * Setting a new list on this differ computes the changes off the main thread and then notifies
     * this adapter. currentList is what the adapter uses for positions and counts.
     */
    val differ = AsyncListDiffer(this, differCallBack)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_multi_roulette, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each bind starts the form requests again for this tile, using the adapter-level
        // rouletteData rather than the tile's eventData.
        val data = differ.currentList[position]
        val itemView = holder.itemView
        getRouletteData(data, rouletteData)
        // The frame takes the tile's image width and height, centred. For example, 300 by 400
        // gives a 300×400 box, and runMultiRoulette later makes the picture row 200 high.
        val lp = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight).also {
            it.gravity = Gravity.CENTER
        }
        itemView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).layoutParams = lp
        // The tile layout is inflated fresh on every bind and replaces any children left in the
        // frame by an earlier bind or roulette run.
        val likeMView =
            LayoutInflater.from(itemView.context).inflate(R.layout.row_multi_roulette_inc, itemView.findViewById(R.id.ll_tile_multi_roll), false)
        itemView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).removeAllViews()
        itemView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).addView(likeMView)
        // The tile's eventData JSON becomes this tile's RouletteData. It supplies the title
        // position for the roulette, the selection event payload and the retry request.
        val eData = Gson().fromJson(data.eventData, RouletteData::class.java)
        // A recycled holder still has observers from its previous tile. Each is removed before new
        // ones are added, so stale callbacks cannot write into this tile's views.
        holder.observerRemovals.forEach { it() }
        holder.observerRemovals.clear()
        // The view model must already have an entry for this serverId in both loadFormDataStatus
        // and rouletteQuestionsAndImages. Otherwise the non-null assertions throw.
        observeForHolder(holder, viewModel.loadFormDataStatus[data.serverId]!!, Observer {
            if (it[data.serverId].isNullOrEmpty().not()) {
                var isLoading = false
                var isError = false
                // The loop goes through every request state for this tile and notes whether any is
                // still loading or has failed. Loading takes priority: with one Loading and one
                // Error the loading view is shown.
                for (item in it[data.serverId]!!) {
                    when (item.value) {
                        is Resource.Error -> {
                            isError = true
                            continue
                        }

                        is Resource.Loading -> {
                            isLoading = true
                            continue
                        }

                        else -> {
                        }
                    }
                }
                // When nothing is loading and nothing failed, the form data is ready. The combined
                // questions are asked for only if none are loaded yet, so a tile that already
                // shows questions does not ask again.
                if (isLoading.not()) {
                    if (isError.not()) {
                        if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                            if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                viewModel.getRouletteQuestionsAndImages(
                                    data.serverId,
                                )
                            }
                        }
                    } else {
                        // The failure view replaces the loading view only while no questions are
                        // loaded. Questions loaded earlier stay on screen even when a later
                        // request fails.
                        if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                            if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                                likeMView.findViewById<RelativeLayout>(R.id.rl_multi_roll_failure_cnt).visibility =
                                    View.VISIBLE
                                likeMView.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                                    View.GONE
                            }
                        }
                    }
                } else {
                    // While any request is still loading and no questions exist yet, the centred
                    // loading view is shown and the failure view is hidden.
                    if (viewModel.rouletteQuestionsAndImages[data.serverId] != null) {
                        if (viewModel.rouletteQuestionsAndImages[data.serverId]!!.value.isNullOrEmpty()) {
                            likeMView.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).gravity =
                                Gravity.CENTER
                            likeMView.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                                View.VISIBLE
                            likeMView.findViewById<RelativeLayout>(R.id.rl_multi_roll_failure_cnt).visibility =
                                View.GONE
                        }
                    }
                }
            }
        })
        // Each non-empty question list hides all three status views and renders a question. An
        // empty or null list shows the "no data" view.
        observeForHolder(holder, viewModel.rouletteQuestionsAndImages[data.serverId]!!, Observer { rouletteQuestionAndImages ->
            if (rouletteQuestionAndImages.isNullOrEmpty()
                    .not()
            ) {
                likeMView.findViewById<RelativeLayout>(R.id.multi_roll_loading_view).visibility =
                    View.GONE
                likeMView.findViewById<RelativeLayout>(R.id.rl_multi_roll_failure_cnt).visibility =
                    View.GONE
                likeMView.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist).visibility =
                    View.GONE
                // The shared counter wraps here. With 3 questions and questionNumber 3, it is
                // reset to 0 and question 0 is rendered. With questionNumber 1, question 1 is
                // rendered.
                val qNum: Int = if (this.questionNumber >= rouletteQuestionAndImages.size) {
                    this.questionNumber = 0
                    0
                } else {
                    this.questionNumber
                }
                runMultiRoulette(data, rouletteQuestionAndImages, eData, qNum, itemView)
            } else {
                likeMView.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist).gravity =
                    Gravity.CENTER
                likeMView.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist).visibility =
                    View.VISIBLE
            }
        })
        // Retry repeats the form requests using this tile's parsed eventData instead of the
        // adapter-level rouletteData.
        likeMView.findViewById<ImageView>(R.id.btn_multi_roll_retry).setOnClickListener {
            getRouletteData(data, eData)
        }
    }

    /**
     * The observer is tied to the adapter's lifecycleOwner, not to the holder. The stored removal
     * lambda is the only way a later bind detaches it.
     */
    private fun <T> observeForHolder(holder: ViewHolder, liveData: LiveData<T>, observer: Observer<T>) {
        liveData.observe(lifecycleOwner, observer)
        holder.observerRemovals.add { liveData.removeObserver(observer) }
    }

    fun getRouletteData(tile: TileAdapterModel, rouletteData: RouletteData) {
        // Only source type 1 loads questions and images from the form API
        if (rouletteData.sourceType == 1) {
            // Source type 1 requires a non-null connection. Both form ids are marked in the status
            // map before their requests start, so the status observer sees them while they load.
            rouletteData.connection!!.let {
                viewModel.setFormDataStatus(tile.serverId, it.questionApiFormId)
                viewModel.setFormDataStatus(tile.serverId, it.imagesApiFormId)
                viewModel.getRouletteQuestionsFormInfo(
                    it.questionApiFormId,
                    AppSchema.instance.appId.toInt(),
                    tile.serverId,
                    it.questionFormElement.toString(),
                )
                viewModel.getRouletteQuestionImagesFormInfo(
                    it.imagesApiFormId,
                    AppSchema.instance.appId.toInt(),
                    tile.serverId,
                    it.imageQuestionIdFormElement.toString(),
                    it.imageFormElement.toString(),
                )
            }
        }
    }

    /**
     * The list must not be empty, because Random.nextInt(0, 0) throws. randomImageList only draws
     * as many times as the list allows.
     */
    private fun getRandomImage(rouletteQuestionAndImages: List<RouletteImages>): RouletteImages {
        // A single-element list is returned directly. Otherwise any index of the list is drawn.
        return if (rouletteQuestionAndImages.size - 1 == 0) {
            rouletteQuestionAndImages[0]
        } else {
            rouletteQuestionAndImages[Random.nextInt(0, rouletteQuestionAndImages.size)]
        }
    }

    /**
     * The result holds every unselected image in source order, followed by enough randomly chosen
     * selected images to reach four. It has at least four entries whenever the question has at
     * least four images.
     */
    private fun randomImageList(questionNum: Int, rouletteQuestionAndImages: RouletteQuestionAndImages): MutableList<RouletteImages> {
        val notSelectedImage: MutableList<RouletteImages> = mutableListOf()
        val selectedImage: MutableList<RouletteImages> = mutableListOf()
        var count = 0
        // Each image goes into one of two lists depending on its selected flag. count tracks how
        // many unselected images there are.
        for (item in rouletteQuestionAndImages.images) {
            if (!item.selected) {
                notSelectedImage.add(item)
                count += 1
            } else {
                selectedImage.add(item)
            }
        }
        // Fill up to four images with random already selected ones
        if (count < 4) {
            // Each drawn image is removed from the pool, so no selected image appears twice.
            // Example: five images with one unselected gives that one plus three distinct draws
            // from the other four.
            for (i in 0 until 4 - count) {
                val image = getRandomImage(selectedImage)
                notSelectedImage.add(image)
                selectedImage.remove(image)
            }
        }
        return notSelectedImage
    }

    /**
     * Renders one question of the list into the tile's frame. The questionNum passed in must be a
     * valid index into the list.
     */
    fun runMultiRoulette(
        data: TileAdapterModel,
        rouletteQuestionAndImages: List<RouletteQuestionAndImages>,
        rouletteEventData: RouletteData,
        questionNum: Int,
        lv: View,
    ) {
        // At least four images are needed for the four slots. If no question has four, the "no
        // data" view is shown. Otherwise the counter skips this question and the questions are
        // requested again.
        if (rouletteQuestionAndImages[questionNum].images.size < 4) {
            if (rouletteQuestionAndImages.none { it.images.size >= 4 }) {
                lv.findViewById<RelativeLayout>(R.id.multi_roll_data_not_exist).visibility =
                    View.VISIBLE
                return
            }
            questionNumber += 1
            viewModel.getRouletteQuestionsAndImages(
                data.serverId,
            )
            return
        }
        // A fresh copy of the tile layout replaces the one added during binding, so each question
        // starts with clean click, animation and shimmer state.
        val view =
            LayoutInflater.from(lv.context).inflate(R.layout.row_multi_roulette_inc, lv.findViewById(R.id.ll_tile_multi_roll), false)
        lv.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).removeAllViews()
        lv.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).addView(view)
        // Local to this rendering, so only the first tap on this question counts. Later taps do
        // nothing until a new question is rendered.
        var itemIsClicked = false
        // The picture row is half the tile height. For example, 400 gives 200. A height of 0 or
        // below leaves the layout's own height.
        if (data.tileImageHeight > 0) {
            val item =
                view.findViewById<LinearLayout>(R.id.ll_multi_roll_pics_parent).layoutParams
            item.height = data.tileImageHeight / 2
            view.findViewById<LinearLayout>(R.id.ll_multi_roll_pics_parent).apply {
                layoutParams = item
            }
        }
        val rouletteQuestionAndImagesItem = rouletteQuestionAndImages[questionNum]
        val rouletteImages = randomImageList(questionNum, rouletteQuestionAndImagesItem)
        // All view changes below run through the context's runOnUiThread helper.
        lv.context.runOnUiThread {
            var question: TextView? = null
            // RouletteTitlePosition.TOP puts the question in the top text view. Any other value
            // uses the bottom one. An empty or null title shows as blank text.
            if (rouletteEventData.titlePosition ==
                RouletteTitlePosition.TOP.value
            ) {
                question = view.findViewById(R.id.tv_multi_roll_question_top)
                question.text =
                    if (rouletteQuestionAndImagesItem.question.title.isNullOrEmpty()) {
                        ""
                    } else {
                        rouletteQuestionAndImagesItem.question.title
                    }
            } else {
                question = view.findViewById(R.id.tv_multi_roll_question_bottom)
                question.text =
                    if (rouletteQuestionAndImagesItem.question.title.isNullOrEmpty()) {
                        ""
                    } else {
                        rouletteQuestionAndImagesItem.question.title
                    }
            }
            question!!.visibility = View.VISIBLE

            // The description is used as a text colour only if it contains "#". For example,
            // "#FF0000" gives red. A value that Color.parseColor cannot read falls back to
            // Grey_700.
            data.description.apply {
                if (this.isNullOrEmpty()) return@apply
                if (this.contains("#")) {
                    try {
                        question.setTextColor(Color.parseColor(data.description))
                    } catch (ex: Exception) {
                        question.setTextColor(ResourcesCompat.getColor(lv.context.resources, R.color.Grey_700, null))
                    }
                }
            }
            // The question text shrinks to fit, picking 8, 10 or 12 sp.
            TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
                question,
                intArrayOf(8, 10, 12),
                TypedValue.COMPLEX_UNIT_SP,
            )
            // The size check above ensures randomImageList returns at least four images, so this
            // branch fills all four slots.
            if (rouletteImages.size > 3) {
                val rollImagesShimmers = arrayListOf<ShimmerFrameLayout>(
                    view.findViewById(R.id.img_multi_roll_one_shimmer),
                    view.findViewById(R.id.img_multi_roll_two_shimmer),
                    view.findViewById(R.id.img_multi_roll_three_shimmer),
                    view.findViewById(R.id.img_multi_roll_four_shimmer),
                )
                val rollImages = arrayListOf<ImageView>(
                    view.findViewById(R.id.img_multi_roll_one),
                    view.findViewById(R.id.img_multi_roll_two),
                    view.findViewById(R.id.img_multi_roll_three),
                    view.findViewById(R.id.img_multi_roll_four),
                )
                val imagesParent = arrayListOf<FrameLayout>(
                    view.findViewById(R.id.fl_img_multi_roll_one),
                    view.findViewById(R.id.fl_img_multi_roll_two),
                    view.findViewById(R.id.fl_img_multi_roll_three),
                    view.findViewById(R.id.fl_img_multi_roll_four),
                )
                // count is the slot index and stops at four, so images past the first four in the
                // list are never shown.
                var count = 0
                val rollImagesLikes = arrayListOf<LottieAnimationView>(
                    view.findViewById(R.id.img_multi_roll_like_one_lottie),
                    view.findViewById(R.id.img_multi_roll_like_two_lottie),
                    view.findViewById(R.id.img_multi_roll_like_three_lottie),
                    view.findViewById(R.id.img_multi_roll_like_four_lottie),
                )
                // Maps each image id to its like animation and shimmer, so the click handler and
                // load callback find the slot that image was placed in.
                val openRoulette: MutableMap<Int, LottieAnimationView> = mutableMapOf()
                val rollImagesShimmer: MutableMap<Int, ShimmerFrameLayout> = mutableMapOf()
                for (item in rouletteImages) {
                    if (count < 4) {
                        openRoulette[item.id] = rollImagesLikes[count]
                        rollImagesShimmer[item.id] = rollImagesShimmers[count]
                        rollImagesShimmer[item.id]!!.visibility =
                            View.VISIBLE
                        // The shimmer shows while the image loads, and the callback hides it once
                        // loading ends.
                        rollImages[count].loadImage(
                            MApp.applicationContext(),
                            item.imageUrl,
                            rollImagesShimmer[item.id],
                            rollImages[count],
                            {
                                rollImagesShimmer[item.id]!!.visibility =
                                    View.GONE
                            },
                        )
                        imagesParent[count].setOnClickListener {
                            // The first tap reports the choice and marks the image as selected. It
                            // then plays the like animation on that slot.
                            if (!itemIsClicked) {
                                itemIsClicked = true
                                viewModel.sendRouletteSelectedItem(
                                    rouletteEventData,
                                    item,
                                )
                                viewModel.updateSelectedRouletteImage(item)
                                openRoulette[item.id]!!.visibility =
                                    View.VISIBLE
                                openRoulette[item.id]!!.playAnimation()
                                // After 1100 ms the animation is hidden, the shared counter moves
                                // on, and the questions are requested again. The next emission
                                // then renders the following question.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    openRoulette[item.id]!!.visibility =
                                        View.GONE
                                    this@MultiRollAdapters.questionNumber += 1
                                    viewModel.getRouletteQuestionsAndImages(data.serverId)
                                }, 1100)
                            }
                        }
                        count += 1
                    }
                }
                // All shimmers and images are hidden right after the loop, including shimmers just
                // made visible. The pictures then reappear together through the delayed fade-in.
                view.findViewById<ShimmerFrameLayout>(R.id.img_multi_roll_one_shimmer).visibility =
                    View.GONE
                view.findViewById<ShimmerFrameLayout>(R.id.img_multi_roll_two_shimmer).visibility =
                    View.GONE
                view.findViewById<ShimmerFrameLayout>(R.id.img_multi_roll_three_shimmer).visibility =
                    View.GONE
                view.findViewById<ShimmerFrameLayout>(R.id.img_multi_roll_four_shimmer).visibility =
                    View.GONE
                view.findViewById<AppCompatImageView>(R.id.img_multi_roll_one).visibility =
                    View.GONE
                view.findViewById<AppCompatImageView>(R.id.img_multi_roll_two).visibility =
                    View.GONE
                view.findViewById<AppCompatImageView>(R.id.img_multi_roll_three).visibility =
                    View.GONE
                view.findViewById<AppCompatImageView>(R.id.img_multi_roll_four).visibility =
                    View.GONE
                // After 500 ms the picture row fades in from above for 500 ms. The four images are
                // made visible as the animation starts.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        YoYo.with(Techniques.FadeInDown).duration(500).onStart {
                            view.findViewById<AppCompatImageView>(R.id.img_multi_roll_one).visibility =
                                View.VISIBLE
                            view.findViewById<AppCompatImageView>(R.id.img_multi_roll_two).visibility =
                                View.VISIBLE
                            view.findViewById<AppCompatImageView>(R.id.img_multi_roll_three).visibility =
                                View.VISIBLE
                            view.findViewById<AppCompatImageView>(R.id.img_multi_roll_four).visibility =
                                View.VISIBLE
                        }.playOn(view.findViewById<LinearLayout>(R.id.ll_multi_roll_pics_parent))
                    },
                    500,
                )
            } else {
                // Hides the whole tile frame when fewer than four images came back.
                lv.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).visibility = View.GONE
            }
        }
    }

    /**
     * The count comes from the differ's current list, matching the positions used in
     * onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Cleanup lambdas for the LiveData observers added during the last bind. onBindViewHolder
         * runs and clears them before adding new ones.
         */
        val observerRemovals: MutableList<() -> Unit> = mutableListOf()
    }
}
