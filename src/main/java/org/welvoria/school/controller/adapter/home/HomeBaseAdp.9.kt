package org.welvoria.school.controller.adapter.home

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteImages
import org.welvoria.school.mvvm.data.models.db.roulette.RouletteQuestionAndImages
import org.welvoria.school.mvvm.data.models.local.roulette.RouletteData
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.runOnUiThread

class HomeBaseAdp(values: Map<String, Any>, containerView: View) : MoreViewHolder<RowAdapterModel>(values, containerView) {


    private lateinit var viewModel: HomeViewModel
    private lateinit var homeFragment: HomeFragment

    /**
     * Binds a single-roll tile. Every bind starts by hiding the roll images and question panel, so
     * recycled views do not show earlier state.
     */
    class RollHolder(values: Map<String, Any>, containerView: View) : MoreViewHolder<TileAdapterModel>(values, containerView) {

        override fun bindData(data: TileAdapterModel, payloads: List<Any>) {
            val tileImageWidth = data.tileImageWidth
            val tileImageHeight = data.tileImageHeight
            val params = LinearLayout.LayoutParams(tileImageWidth, tileImageHeight)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_roll).layoutParams = params

            containerView.findViewById<AppCompatImageView>(R.id.img_roll_one).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_two).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_three).visibility = View.GONE
            containerView.findViewById<AppCompatImageView>(R.id.img_roll_four).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.rl_question_root).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.rl_question_root).alpha = 0F
            // Height is 0 until the view has been laid out, so on a first bind no offset is
            // applied.
            containerView.findViewById<RelativeLayout>(R.id.rl_question_root).translationY = containerView.findViewById<RelativeLayout>(R.id.rl_question_root).height.toFloat()

            // This throws if childs is null. Only the first child drives the split between
            // pictures and question.
            if (data.childs!!.toList().isNotEmpty()) {
                if (data.childs!![0].tileImageHeight > 0) {

                    // Base on height, 1/2 height for picture and 1/2 height for question
                    var picsHeight = data.tileImageHeight / 2
                    var questionHeight = data.tileImageHeight / 2

                    // The question takes the child's height, the pictures get the rest
                    if (data.childs!![0].tileImageHeight < data.tileImageHeight) {
                        picsHeight = data.tileImageHeight - data.childs!![0].tileImageHeight
                        questionHeight = data.childs!![0].tileImageHeight
                    }

                    val lp0 = containerView.findViewById<LinearLayout>(R.id.ll_pics_parent).layoutParams
                    lp0.height = picsHeight
                    containerView.findViewById<LinearLayout>(R.id.ll_pics_parent).layoutParams = lp0

                    val lp = containerView.findViewById<RelativeLayout>(R.id.rl_question_parent).layoutParams
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                    lp.height = questionHeight
                    containerView.findViewById<RelativeLayout>(R.id.rl_question_parent).layoutParams = lp

                    // The background is sized to the child's exact dimensions, and FIT_XY
                    // stretches the image to fill them.
                    val backgroundParams = RelativeLayout.LayoutParams(data.childs!![0].tileImageWidth, data.childs!![0].tileImageHeight)

                    containerView.findViewById<ImageView>(R.id.img_roll_question_bg).layoutParams = backgroundParams
                    containerView.findViewById<ImageView>(R.id.img_roll_question_bg).scaleType = ImageView.ScaleType.FIT_XY
                    containerView.findViewById<ImageView>(R.id.img_roll_question_bg).loadImage(
                            MApp.applicationContext(),
                            data.childs!![0].backgroundImage,
                            null,
                            imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_question_bg),
                            onFailedAction = {
                                containerView.findViewById<ImageView>(R.id.img_roll_question_bg).backgroundColor = ContextCompat.getColor(MApp.applicationContext(), R.color.transparent)
                            })
                }

            }


            // All four frames show the same background. When it is null or empty, the frames keep
            // whatever image they already had.
            if (!data.backgroundImage.isNullOrEmpty()) {
                containerView.findViewById<ImageView>(R.id.img_roll_frame_one).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_one))

                containerView.findViewById<ImageView>(R.id.img_roll_frame_two).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_two))

                containerView.findViewById<ImageView>(R.id.img_roll_frame_three).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_three))

                containerView.findViewById<ImageView>(R.id.img_roll_frame_four).loadImage(
                        MApp.applicationContext(),
                        data.backgroundImage,
                        null,
                        imgPlaceHolder = containerView.findViewById<ImageView>(R.id.img_roll_frame_four))
            }

            val frameParams = LinearLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
            containerView.findViewById<LinearLayout>(R.id.ll_tile_roll).layoutParams = frameParams

            val list: List<Any> = mutableListOf()
            GlobalScope.launch(Dispatchers.IO) {
            }

        }
    }

    class MultiRollHolder(values: Map<String, Any>, containerView: View) : MoreViewHolder<TileAdapterModel>(values, containerView) {
        /**
         * Advanced each time a question is skipped or answered.
         */
        private var questionNumber = 0

        private lateinit var viewModel: HomeViewModel
        private lateinit var homeFragment: HomeFragment
        private lateinit var rouletteData: RouletteData

        /**
         * The values map must hold viewModel, homeFragment and rouletteData with these types. A
         * missing key or a wrong type throws when the holder is created.
         */
        init {
            viewModel = values["viewModel"] as HomeViewModel
            homeFragment = values["homeFragment"] as HomeFragment
            rouletteData = values["rouletteData"] as RouletteData
        }

        private fun randomImageList(questionNum: Int, rouletteQuestionAndImages: RouletteQuestionAndImages): List<RouletteImages> {
            val newList: MutableList<RouletteImages> = arrayListOf()
            val similarImagesList: MutableList<RouletteImages> = arrayListOf()
            var listCount = 0

            rouletteQuestionAndImages.images.forEach { image ->
                if (!image.selected) {
                    newList.add(image)
                    listCount++
                } else
                    similarImagesList.add(image)
            }

            // Fill up to four images with random picks from the selected ones
            if (listCount < 4) {
                // At least four images are guaranteed by the size check in runMultiRoulette, so
                // the selected images always cover the shortfall. For example, 3 unselected and 2
                // selected images give 1 random selected pick, for 4 in total. With 0 unselected,
                // the loop runs 4 times. With 5 or more unselected, nothing is added and the list
                // stays longer than 4.
                var index = 4 - listCount
                do {
                    val randomImage = getRandomImage(similarImagesList)
                    newList.add(randomImage)
                    // Removing each pick keeps the same selected image from filling two slots.
                    similarImagesList.remove(randomImage)

                    index--
                } while (index > 0)
            }

            return newList
        }

        private fun getRandomImage(rouletteQuestionAndImages: MutableList<RouletteImages>): RouletteImages {
            // A single element is returned directly. Otherwise the index is drawn from 0 up to,
            // but not including, count. Callers must pass a non-empty list.
            return when (rouletteQuestionAndImages.count() - 1) {
                0 -> rouletteQuestionAndImages[0]
                else -> rouletteQuestionAndImages[Random.nextInt(0, rouletteQuestionAndImages.count())]
            }
        }


        private fun runMultiRoulette(data: TileAdapterModel,
                                     rouletteQuestionAndImages: List<RouletteQuestionAndImages>,
                                     rouletteEventData: RouletteData, questionNum: Int) {
            // All four picture slots need an image, so a question with fewer images is passed
            // over: the counter advances and the next question is requested instead of drawing.
            if (rouletteQuestionAndImages[questionNum].images.size < 4) {
                questionNumber++
                viewModel.getRouletteQuestionsAndImages(rouletteQuestionId = data.serverId)
                return
            }
            val mInflater = LayoutInflater.from(itemView.context)
            // Inflated with attachToRoot false and then added by hand after removeAllViews, so
            // only one frame sits in the container across rebinds.
            val mMultiRollFrame = mInflater.inflate(R.layout.row_multi_roulette_inc, containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll), false)

            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).removeAllViews()
            containerView.findViewById<FrameLayout>(R.id.ll_tile_multi_roll).addView(mMultiRollFrame)

            var nextEvent = false

            // With a non-positive height the pictures keep the height from the layout. For
            // example, a 300-pixel tile gives 150 to the pictures.
            if (data.tileImageHeight > 0) {
                // Base on height, 1/2 height for pictures
                val height = data.tileImageHeight / 2
                val lp0 = mMultiRollFrame.findViewById<LinearLayout>(R.id.ll_multi_roll_pics_parent).layoutParams
                lp0.height = height
                mMultiRollFrame.findViewById<LinearLayout>(R.id.ll_multi_roll_pics_parent).layoutParams = lp0
            }

            val rouletteQuestionAndImage = rouletteQuestionAndImages[questionNum]
            val newList = randomImageList(questionNum, rouletteQuestionAndImage)

            itemView.context.runOnUiThread {


                // Reset the event flag when the list scrolls down while the tile is hidden
                homeFragment.binding.homeItemsRcv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        when {
                            // A positive dy means the list is scrolling down. A pending event is
                            // cleared only while this tile is not shown.
                            dy > 0 -> {
                                if (data.isShow.not())
                                    nextEvent = false
                            }
                        }
                    }
                })

                GlobalScope.launch(Dispatchers.IO) {
                    // A null duration counts as zero. With a duration of 5 the check runs after
                    // 5000 + 2000 = 7000 ms.
                    delay((rouletteEventData.duration?.toLong() ?: 0L) * 1000)
                    delay(2000)
                    if (homeFragment.binding.homeItemsRcv.isComputingLayout) {
                        delay(2_000)
                        nextEvent = true
                        // The four slot ids are stored in slot order, alongside the id of the
                        // first selected image as the correct answer.
                        val firstPart = newList[0].imageId
                        val secondPart = newList[1].imageId
                        val thirdPart = newList[2].imageId
                        val forthPart = newList[3].imageId
                        val correctAnswer = rouletteQuestionAndImage.images[rouletteQuestionAndImage.images.indexOfFirst { it.selected }].imageId

                        if (!nextEvent) {
                            viewModel.deleteEventByRouletteQuestionId(rouletteEventData.id)
                            viewModel.updateRouletteQuestionAnswer(
                                    rouletteQuestionId = rouletteEventData.rouletteQuestionId,
                                    firstPart = firstPart,
                                    secondPart = secondPart,
                                    thirdPart = thirdPart,
                                    forthPart = forthPart,
                                    correctAnswer = correctAnswer,
                                    someAnswerIsCorrect = 0,
                                    isQuestionShown = 1,
                                    timeInMilli = System.currentTimeMillis().toInt())

                            questionNumber++
                            viewModel.getRouletteQuestionsAndImages(rouletteQuestionId = data.serverId)
                        }
                    } else {
                        delay(2_000)
                        // This only goes ahead when no event is pending and the item's content
                        // fits without scrolling, meaning its scroll range equals its visible
                        // extent.
                        if (!nextEvent && (itemView as RecyclerView).computeVerticalScrollRange() == (itemView as RecyclerView).computeVerticalScrollExtent()) {
                            // Marked before saving so an overlapping run skips this question. It
                            // is cleared again once the next question has been requested.
                            nextEvent = true
                            // Save answer
                            viewModel.deleteEventByRouletteQuestionId(rouletteEventData.id)
                            val firstPart = newList[0].imageId
                            val secondPart = newList[1].imageId
                            val thirdPart = newList[2].imageId
                            val forthPart = newList[3].imageId

                            val correctAnswer = rouletteQuestionAndImage.images[rouletteQuestionAndImage.images.indexOfFirst { it.selected }].imageId
                            viewModel.updateRouletteQuestionAnswer(
                                    rouletteQuestionId = rouletteEventData.rouletteQuestionId,
                                    firstPart = firstPart,
                                    secondPart = secondPart,
                                    thirdPart = thirdPart,
                                    forthPart = forthPart,
                                    correctAnswer = correctAnswer,
                                    someAnswerIsCorrect = 0,
                                    isQuestionShown = 1,
                                    timeInMilli = System.currentTimeMillis().toInt())
                            questionNumber++
                            viewModel.getRouletteQuestionsAndImages(rouletteQuestionId = data.serverId)
                            nextEvent = false
                        }
                    }
                }

                // Load image
                val layoutParamsThirdView = RelativeLayout.LayoutParams(120, 120)
                layoutParamsThirdView.addRule(RelativeLayout.CENTER_HORIZONTAL)

                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).layoutParams = layoutParamsThirdView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).scaleType = ImageView.ScaleType.FIT_XY
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[0].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_first_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })

                // Load image
                val layoutParamsFourthView = RelativeLayout.LayoutParams(120, 120)
                layoutParamsFourthView.addRule(RelativeLayout.CENTER_HORIZONTAL)


                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).layoutParams = layoutParamsFourthView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).scaleType = ImageView.ScaleType.FIT_XY
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[1].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_second_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })

                // Load image
                val layoutParamsFifthView = RelativeLayout.LayoutParams(120, 120)
                layoutParamsFifthView.addRule(RelativeLayout.CENTER_HORIZONTAL)


                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).layoutParams = layoutParamsFifthView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).scaleType = ImageView.ScaleType.FIT_XY
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[2].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_third_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })

                // Load image
                val layoutParamsSixthView = RelativeLayout.LayoutParams(120, 120)
                layoutParamsSixthView.addRule(RelativeLayout.CENTER_HORIZONTAL)


                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).layoutParams = layoutParamsSixthView
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).scaleType = ImageView.ScaleType.FIT_XY
                mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).loadImage(
                        context = MApp.applicationContext(),
                        imageUrl = newList[3].imageUrl!!,
                        imgPlaceHolder = mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part),
                        onFailedAction = {
                            mMultiRollFrame.findViewById<ImageView>(R.id.img_multi_roll_forth_part).setBackgroundColor(ContextCompat.getColor(MApp.applicationContext(), R.color.transparent))
                        })
            }//end run - ui thread

        }


    }
}
