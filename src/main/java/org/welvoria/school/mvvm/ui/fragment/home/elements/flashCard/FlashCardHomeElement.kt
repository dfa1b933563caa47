/*
 * Builds a home-screen flash-card tile. It inflates a row layout sized from the tile model, places
 * the card partial in its module frame, and fills the card's front and back faces from the current
 * entry in data.childs. flashCount points at that entry and wraps at both ends. The next/prev
 * buttons and left/right swipes slide the card out, reload it through initFlashCard and slide it
 * back in. The flag flipAnimFinish gates flipping, next and previous, and flashIsFront records
 * which face is showing, so the sound button plays and enables only that face's voice.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.flashCard

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.setHtmlText
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.controller.utils.swipelistener.OnSwipeListenerInf
import org.welvoria.school.controller.utils.swipelistener.OnSwipeTouchListener
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.flashcard.FlashCardItem
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel
import org.welvoria.school.mvvm.util.DownTimer
import org.welvoria.school.controller.utils.anims.FlipCard
import org.welvoria.school.controller.utils.anims.FlipCardInterface

/**
 * Takes every dependency (parent frame, context, row model, view model, fragment manager) from
 * homeElementInterface, and builds and attaches its view as soon as it is constructed.
 */
class FlashCardHomeElement(homeElementInterface: HomeElementInterface) : HomeElementsBase(homeElementInterface) {
    private val parentView: FrameLayout? = homeElementInterface.parentView
    internal val context: Context = homeElementInterface.context
    private val data: TileAdapterModel = homeElementInterface.rowData
    private val viewModel: HomeViewModel = homeElementInterface.viewModel
    private val lifecycleOwner: LifecycleOwner = homeElementInterface.lifecycleOwner
    /**
     * The card decoded from the current child's eventData; it is replaced on every initFlashCard
     * call and must be set before checkSoundFab or the play button run, since both dereference it
     * with !!.
     */
    private var flashItemData : FlashCardItem? = null
    /**
     * Index into data.childs of the card being shown; next and previous keep it in 0 until size-1
     * by wrapping.
     */
    private var flashCount : Int = 0
    private var fragmentManager: FragmentManager = homeElementInterface.childFragmentManager
    /**
     * True while the front face is visible; every card change resets it to true, because the new
     * card is always shown front first.
     */
    internal var flashIsFront = true
    /**
     * Set to false while a flip or slide animation runs; taps and swipes that arrive during that
     * time are ignored.
     */
    internal var flipAnimFinish = true
    /**
     * Replaced with a new instance on every sound tap by runTimer.
     */
    var downTimer = DownTimer()

    /**
     * Builds the row in this order: size the row, image and shimmer views, inflate the card into
     * fl_include_module, bind the first card, then attach the row to the parent.
     */
    init {
        val rowView: View = LayoutInflater.from(context)
            .inflate(
                R.layout.row_flash_card_home_itemview,
                parentView, false
            )

        val rowViewParam = ConstraintLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)

        val imageView = rowView.findViewById<AppCompatImageView>(R.id.img_tile_simple)
        val imageViewParam = imageView.layoutParams
        val shimmerViewParam: ViewGroup.LayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        imageViewParam.width = data.tileImageWidth
        imageViewParam.height = data.tileImageHeight

        // A tile height of 0 makes the image wrap its content. Only the height falls back this
        // way; the width keeps the model value.
        if (imageViewParam.height == 0)
            imageViewParam.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // The shimmer is 90% of the tile, truncated. For example, 400 by 250 gives 360 by 225. A
        // zero height stays 0 here.
        shimmerViewParam.width = (data.tileImageWidth * .9).toInt()
        shimmerViewParam.height = (data.tileImageHeight * .9).toInt()
        rowView.findViewById<ConstraintLayout>(R.id.ll_tile_simple).layoutParams =
            rowViewParam
        rowView.findViewById<LinearLayout>(R.id.shimmer_content).layoutParams =
            shimmerViewParam

        val moduleParam: ViewGroup.LayoutParams =
            RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)

        val li = LayoutInflater.from(context)

        rowView.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = moduleParam
        rowView.findViewById<FrameLayout>(R.id.fl_include_module).visibility = View.VISIBLE
        // Inflating with the frame as root but attachToRoot false lets the frame's layout params
        // apply, and the explicit addView then attaches the view.
        val pp1 = li.inflate(
            R.layout.partial_flash_card,
            rowView.findViewById<FrameLayout>(R.id.fl_include_module),
            false
        )

        rowView.findViewById<FrameLayout>(R.id.fl_include_module).addView(pp1)
        rowView.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
        rowView.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()
        // The module frame is passed as rowView, so every lookup in initFlashCard searches only
        // the inflated card.
        initFlashCard(imageViewParam,data,rowView.findViewById<FrameLayout>(R.id.fl_include_module))
        addToParent(rowView)
    }

    /**
     * Binds the card at flashCount to both faces and (re)installs all click and swipe handlers. It
     * runs once from init and again after each slide-out. data.childs must be non-null; if it is
     * empty, nothing is bound.
     */
    internal fun initFlashCard(imageViewParam :ViewGroup.LayoutParams ,data :TileAdapterModel,rowView : View){
        if(data.childs!!.size >=1) {
            // flashCount must be a valid index here. next and previous wrap it before this is
            // called again.
            flashItemData = Gson().fromJson(data.childs!![flashCount].eventData, FlashCardItem::class.java)

            try{
                // Colors come from the tile's own eventData, not the child's. Any exception while
                // decoding or applying them is caught, and color setup ends there.
                val colorData = Gson().fromJson(data.eventData, FlashCardColors::class.java)
                initColors(colorData, rowView)

            }
            catch (e: Exception) {

            }

            // A face's text and image views are hidden when their field is null or empty, so a
            // face with only a title shows just the title.
            rowView.findViewById<TextView>(R.id.tv_front_card_txt).visibility =
                if(flashItemData!!.frontText.isNullOrEmpty()) View.GONE else View.VISIBLE

            rowView.findViewById<TextView>(R.id.tv_back_card_txt).visibility =
                if(flashItemData!!.backText.isNullOrEmpty()) View.GONE else View.VISIBLE

            rowView.findViewById<ImageView>(R.id.imv_front_card_content_img).visibility =
                if(flashItemData!!.frontImage.isNullOrEmpty()) View.GONE else View.VISIBLE

            rowView.findViewById<ImageView>(R.id.imv_back_card_content_img).visibility =
                if(flashItemData!!.backImage.isNullOrEmpty()) View.GONE else View.VISIBLE

            rowView.findViewById<TextView>(R.id.tv_front_card_title).text = flashItemData!!.frontTitle
            rowView.findViewById<TextView>(R.id.tv_front_card_subtitle).text = flashItemData!!.frontSubtitle
            if(!flashItemData!!.frontText.isNullOrEmpty())
                rowView.findViewById<TextView>(R.id.tv_front_card_txt).setHtmlText(flashItemData!!.frontText!!)
            else
                rowView.findViewById<TextView>(R.id.tv_front_card_txt).visibility = View.GONE

            rowView.findViewById<TextView>(R.id.tv_back_card_title).text = flashItemData!!.backTitle
            rowView.findViewById<TextView>(R.id.tv_back_card_subtitle).text = flashItemData!!.backSubtitle
            if(!flashItemData!!.backText.isNullOrEmpty())
                rowView.findViewById<TextView>(R.id.tv_back_card_txt).setHtmlText(flashItemData!!.backText!!)
            else
                rowView.findViewById<TextView>(R.id.tv_back_card_txt).visibility = View.GONE

            // Sets the sound button for the front face, because flashIsFront is true whenever a
            // card is first bound.
            checkSoundFab(rowView)

            // The child's cover image wins over the tile's. A child with a null or empty coverUrl
            // shows the tile's coverUrl on the front background.
            val coverUrl = if(!data.childs!![flashCount].coverUrl.isNullOrEmpty())
                data.childs!![flashCount].coverUrl else data.coverUrl
            // The back face background uses backgroundImage with the same fallback rule, so the
            // two faces can have different backgrounds.
            val bgCoverUrl = if(!data.childs!![flashCount].backgroundImage.isNullOrEmpty())
                data.childs!![flashCount].backgroundImage else  data.backgroundImage

            rowView.findViewById<ImageView>(R.id.imv_front_card_bg)
                .loadImage(context,coverUrl, null)
            rowView.findViewById<ImageView>(R.id.imv_back_card_bg)
                .loadImage(context,bgCoverUrl, null)
            // Content images are requested only when the field is non-null.
            flashItemData!!.frontImage?.let {
                rowView.findViewById<ImageView>(R.id.imv_front_card_content_img)
                    .loadImage(context, it, null)
            }
            flashItemData!!.backImage?.let {
                rowView.findViewById<ImageView>(R.id.imv_back_card_content_img)
                    .loadImage(context, it, null)
            }



            // Restarts the ten-second stop timer, then plays the voice of the face that is
            // currently showing. If that face's voice is null, nothing plays, but the timer still
            // restarts.
            rowView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View)
                {
                    runTimer()
                    if(flashIsFront && flashItemData!!.frontVoice != null)
                        MusicPlay.playerInstance().play(context,flashItemData!!.frontVoice!!)
                    else if(!flashIsFront && flashItemData!!.backVoice != null)
                        MusicPlay.playerInstance().play(context,flashItemData!!.backVoice!!)
                }
            })

            rowView.findViewById<FrameLayout>(R.id.fl_flash_next_btn).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View)
                {
                    flashNextCard(data, imageViewParam, rowView)
                }
            })

            rowView.findViewById<FrameLayout>(R.id.fl_flash_prev_btn).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View)
                {
                    flashPrevCard(data, imageViewParam, rowView)
                }
            })


            // Tapping the card flips it unless an animation is still running.
            rowView.findViewById<RelativeLayout>(R.id.rl_flash_card_cnt).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(v: View)
                {
                    if (flipAnimFinish)
                    {
                        // When the flip starts, it sets the lock and hides the sound button. When
                        // it ends, it clears the lock and recomputes the button for the face now
                        // showing.
                        val fci: FlipCardInterface = object : FlipCardInterface {
                            override fun animationEnd() {
                                flipAnimFinish = true
                                checkSoundFab(rowView)
                            }

                            override fun animationStart() {
                                flipAnimFinish = false
                                rowView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
                            }
                        }
                        // flashIsFront is toggled right after flip() starts, so when animationEnd
                        // calls checkSoundFab, it already sees the new face.
                        if (flashIsFront) {
                            FlipCard(
                                context,
                                rowView.findViewById(R.id.rl_front_card_cnt),
                                rowView.findViewById(R.id.rl_back_card_cnt),
                                null, null, fci
                            ).flip()
                            flashIsFront = false
                        } else {
                            FlipCard(
                                context,
                                rowView.findViewById(R.id.rl_back_card_cnt),
                                rowView.findViewById(R.id.rl_front_card_cnt),
                                null, null, fci
                            ).flip()
                            flashIsFront = true
                        }
                    }
                }
            })



            // A left swipe goes to the next card and a right swipe to the previous one. Vertical
            // swipes do nothing.
            val inf = object : OnSwipeListenerInf {
                override fun onSwipeLeft() {
                    flashNextCard(data, imageViewParam, rowView)
                }

                override fun onSwipeRight() {
                    flashPrevCard(data, imageViewParam, rowView)
                }

                override fun onSwipeUp() {

                }
                override fun onSwipeDown() {

                }
            }

            // Attaches the swipe detection to the same container that handles taps for flipping.
            OnSwipeTouchListener(context, rowView.findViewById(R.id.rl_flash_card_cnt), inf)

        }
    }

    /**
     * Applies each color only when viewModel.colorValidation accepts it, so a rejected value
     * leaves that element as it was. Title, subtitle and text colors go to both faces.
     */
    private fun initColors(colorData: FlashCardColors, rowView: View) {
        if(viewModel.colorValidation(colorData.titleColor)) {
            rowView.findViewById<TextView>(R.id.tv_front_card_title)
                .setTextColor(Color.parseColor(colorData.titleColor))
            rowView.findViewById<TextView>(R.id.tv_back_card_title)
                .setTextColor(Color.parseColor(colorData.titleColor))
        }
        if(viewModel.colorValidation(colorData.subtitleColor)) {
            rowView.findViewById<TextView>(R.id.tv_back_card_subtitle)
                .setTextColor(Color.parseColor(colorData.subtitleColor))
            rowView.findViewById<TextView>(R.id.tv_front_card_subtitle)
                .setTextColor(Color.parseColor(colorData.subtitleColor))
        }
        if(viewModel.colorValidation(colorData.speakerColor)) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_sound_vector)
            // SRC_IN keeps the icon's shape and replaces its color with speakerColor.
            drawable!!.setColorFilter(Color.parseColor(colorData.speakerColor), PorterDuff.Mode.SRC_IN)
            rowView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).setImageDrawable(drawable)
        }
        if(viewModel.colorValidation(colorData.textColor)) {
            rowView.findViewById<TextView>(R.id.tv_front_card_txt)
                .setTextColor(Color.parseColor(colorData.textColor))
            rowView.findViewById<TextView>(R.id.tv_back_card_txt)
                .setTextColor(Color.parseColor(colorData.textColor))
        }
    }

    /**
     * Enables and shows the sound button only when the visible face has a non-empty voice. For
     * example, if frontVoice is null and backVoice is set, the button is hidden on the front and
     * appears after a flip.
     */
    internal fun checkSoundFab(rowView : View) {
        val isEnable = if(flashIsFront) !flashItemData!!.frontVoice.isNullOrEmpty()
        else !flashItemData!!.backVoice.isNullOrEmpty()
        rowView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).let {
            it.isEnabled = isEnable
            it.visibility = if (!isEnable) View.GONE else View.VISIBLE
        }
    }

    /**
     * Moves to the next card with a slide-out, rebind and slide-in sequence. For example, with 3
     * cards, flashCount 2 becomes 3 and wraps to 0.
     */
    private fun flashNextCard(data: TileAdapterModel, imageViewParam: ViewGroup.LayoutParams, rowView: View) {
        if (!flipAnimFinish) {
            return
        }
        // The lock is taken before any animation starts and released only when the slide-in ends.
        // The index changes right away, even though the content updates only after the slide-out.
        flipAnimFinish = false
        flashCount++
        if(flashCount >= data.childs!!.size)
            flashCount = 0

        // Hidden during the slide so the old card's button does not carry over. The slide-in end
        // callback recomputes it.
        rowView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound)
            .visibility = View.GONE

        // Once the old card is off screen, both faces are reset to their unflipped state (front
        // opaque at 0°, back transparent at 180° and gone), so a card that was left flipped does
        // not make the new one appear back side up.
        YoYo.with(Techniques.SlideOutLeft).duration(500).onEnd(object : YoYo.AnimatorCallback {
            override fun call(animator: Animator) {
                rowView.findViewById<RelativeLayout>(R.id.rl_front_card_cnt).alpha = 1f
                rowView.findViewById<RelativeLayout>(R.id.rl_front_card_cnt).rotationY = 0f
                rowView.findViewById<RelativeLayout>(R.id.rl_back_card_cnt).alpha = 0f
                rowView.findViewById<RelativeLayout>(R.id.rl_back_card_cnt).rotationY = 180f
                rowView.findViewById<RelativeLayout>(R.id.rl_front_card_cnt)
                    .setVisibility(View.VISIBLE)
                rowView.findViewById<RelativeLayout>(R.id.rl_back_card_cnt)
                    .setVisibility(View.GONE)
                flashIsFront = true
                // Rebinds content and handlers for the new flashCount while the card is off
                // screen.
                initFlashCard(imageViewParam, data, rowView)
                YoYo.with(Techniques.SlideInRight).duration(500)
                    .onEnd(object : YoYo.AnimatorCallback {
                        override fun call(animator: Animator) {
                            checkSoundFab(rowView)
                            flipAnimFinish = true
                        }})
                    .playOn(rowView.findViewById(R.id.rl_flash_card_cnt))
            }})
            .playOn(rowView.findViewById(R.id.rl_flash_card_cnt))
    }

    /**
     * Mirror of flashNextCard, with the slide directions reversed. For example, with 3 cards,
     * flashCount 0 becomes -1 and wraps to 2.
     */
    private fun flashPrevCard(data: TileAdapterModel, imageViewParam: ViewGroup.LayoutParams, rowView: View) {
        if (!flipAnimFinish) {
            return
        }
        flipAnimFinish = false
        flashCount--
        if(flashCount < 0)
            flashCount = data.childs!!.size-1

        rowView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound)
            .visibility = View.GONE

        // Slides out to the right and back in from the left, the reverse of next, so the motion
        // follows the swipe direction.
        YoYo.with(Techniques.SlideOutRight).duration(500).onEnd(object : YoYo.AnimatorCallback {
            override fun call(animator: Animator) {
                rowView.findViewById<RelativeLayout>(R.id.rl_front_card_cnt).alpha = 1f
                rowView.findViewById<RelativeLayout>(R.id.rl_front_card_cnt).rotationY = 0f
                rowView.findViewById<RelativeLayout>(R.id.rl_back_card_cnt).alpha = 0f
                rowView.findViewById<RelativeLayout>(R.id.rl_back_card_cnt).rotationY = 180f
                rowView.findViewById<RelativeLayout>(R.id.rl_front_card_cnt)
                    .visibility = View.VISIBLE
                rowView.findViewById<RelativeLayout>(R.id.rl_back_card_cnt)
                    .visibility = View.GONE
                flashIsFront = true
                initFlashCard(imageViewParam, data, rowView)
                YoYo.with(Techniques.SlideInLeft).duration(500)
                    .onEnd(object : YoYo.AnimatorCallback {
                        override fun call(animator: Animator) {
                            checkSoundFab(rowView)
                            flipAnimFinish = true
                        }})
                    .playOn(rowView.findViewById(R.id.rl_flash_card_cnt))
            }})
            .playOn(rowView.findViewById(R.id.rl_flash_card_cnt))
    }

    // Stops the playing sound once the 10 second timer runs out
    private fun runTimer() {
        // Each tap cancels the previous countdown and builds a new one, so the limit is counted
        // from the latest tap.
        downTimer.cancel()
        downTimer = DownTimer()
        downTimer.setTotalTime(10000)
        downTimer.setIntervalTime(1000)
        downTimer.start()
        // When the countdown finishes, it shuts the timer down and stops the shared player. Any
        // exception is printed and not rethrown.
        downTimer.setTimerLiener(object : DownTimer.TimeListener {
            override fun onFinish() {
                try {
                    downTimer.cancel()
                    destroyTimer()
                    MusicPlay.playerInstance().stopSound()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Nothing happens on each tick; only the finish matters.
            override fun onInterval(remainTime: Long) {
             }
        })
    }

    /**
     * Called from the finish callback. It pauses and cancels the current timer and sets the same
     * total and interval again.
     */
    private fun destroyTimer() {
        downTimer.pause()
        downTimer.cancel()
        downTimer.setTotalTime(10000)
        downTimer.setIntervalTime(1000)
    }
}
