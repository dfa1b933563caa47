package org.welvoria.school.controller.adapter.home

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.flashcard.FlashCardItem
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder

// Row holder; the nested SimpleHolder fills the flash card views, the sound button, and moves between cards.
class HomeBaseAdp : MoreViewHolder<RowAdapterModel> {

    /**
     * Holder for a flash card tile: it shows one child card at a time and moves through the
     * children in a loop.
     */
    class SimpleHolder : MoreViewHolder<TileAdapterModel> {
        /**
         * Index into data.childs; the prev and next methods keep it in 0..size-1.
         */
        private var flashCount: Int = 0
        var flipAnimFinish: Boolean = false
        private var flashItemData: FlashCardItem? = null
        /**
         * Selects which face's voice the sound button plays and whether the button shows.
         */
        var flashIsFront: Boolean = false

        fun initFlashCard(params: ViewGroup.LayoutParams, data: TileAdapterModel) {
            // Throws if childs is null; an empty list skips all binding and sets no listeners.
            val childs = data.childs!!
            if (childs.size >= 1) {
                val gson = Gson()
                // Each child's eventData is a JSON FlashCardItem; only the card at flashCount is
                // parsed and bound.
                flashItemData = gson.fromJson(childs[flashCount].eventData, FlashCardItem::class.java)
                // Each content view is hidden when its field is null or empty, so no blank area is
                // left.
                containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility = if (flashItemData!!.frontText.isNullOrEmpty()) View.GONE else View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility = if (flashItemData!!.backText.isNullOrEmpty()) View.GONE else View.VISIBLE
                containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).visibility = if (flashItemData!!.frontImage.isNullOrEmpty()) View.GONE else View.VISIBLE
                containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).visibility = if (flashItemData!!.backImage.isNullOrEmpty()) View.GONE else View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_front_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_front_card_subtitle).text = flashItemData!!.frontSubtitle
                if (!flashItemData!!.frontText.isNullOrEmpty())
                    containerView.findViewById<TextView>(R.id.tv_front_card_txt).setHtmlText(flashItemData!!.frontText!!) else containerView.findViewById<TextView>(R.id.tv_front_card_txt).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_back_card_title).text = flashItemData!!.frontTitle
                containerView.findViewById<TextView>(R.id.tv_back_card_subtitle).text = flashItemData!!.frontSubtitle
                if (!flashItemData!!.backText.isNullOrEmpty())
                    containerView.findViewById<TextView>(R.id.tv_back_card_txt).setHtmlText(flashItemData!!.backText!!) else containerView.findViewById<TextView>(R.id.tv_back_card_txt).visibility = View.GONE

                checkSoundFab()


                // The child's own cover wins; the tile's cover is the fallback.
                val coverUrl = if (!childs[flashCount].coverUrl.isNullOrEmpty()) childs[flashCount].coverUrl else data.coverUrl
                val backgroundImg = if (!childs[flashCount].bgCoverUrl.isNullOrEmpty()) childs[flashCount].backgroundImage else data.backgroundImage

                containerView.findViewById<ImageView>(R.id.imv_front_card_bg).loadImage(itemView.context, coverUrl, null, containerView.findViewById(R.id.imv_front_card_bg))
                containerView.findViewById<ImageView>(R.id.imv_back_card_bg).loadImage(itemView.context, backgroundImg, null, containerView.findViewById(R.id.imv_back_card_bg))

                flashItemData!!.frontImage?.let {
                    containerView.findViewById<ImageView>(R.id.imv_front_card_content_img).loadImage(itemView.context, it, null, containerView.findViewById(R.id.imv_front_card_content_img))
                }
                flashItemData!!.backImage?.let {
                    containerView.findViewById<ImageView>(R.id.imv_back_card_content_img).loadImage(itemView.context, it, null, containerView.findViewById(R.id.imv_back_card_content_img))
                }

                containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).setOnClickListener {
                    if (flashIsFront) {
                        if (flashItemData!!.frontVoice != null)
                            MusicPlay.playerInstance().play(itemView.context, flashItemData!!.frontVoice!!)
                    } else {
                        if (flashItemData!!.backVoice != null)
                            MusicPlay.playerInstance().play(itemView.context, flashItemData!!.backVoice!!)
                    }
                }

                containerView.findViewById<FrameLayout>(R.id.fl_flash_next_btn).setOnClickListener {
                    flashNextCard(data, params)
                }
                containerView.findViewById<FrameLayout>(R.id.fl_flash_prev_btn).setOnClickListener {
                    flashPrevCard(data, params)
                }
                // Taps on the card body go to FlashCardClickListener, which gets this holder.
                containerView.findViewById<RelativeLayout>(R.id.rl_flash_card_cnt).setOnClickListener(FlashCardClickListener(this))
                // Swiping right goes back and swiping left goes forward, matching the slide-out
                // direction; vertical swipes do nothing.
                OnSwipeTouchListener(itemView.context, containerView.findViewById(R.id.rl_flash_card_cnt), object : OnSwipeListenerInf {
                    override fun onSwipeRight() {
                        flashPrevCard(data, params)
                    }

                    override fun onSwipeLeft() {
                        flashNextCard(data, params)
                    }

                    override fun onSwipeUp() {

                    }

                    override fun onSwipeDown() {

                    }

                })

            }
        }

        private fun flashPrevCard(data: TileAdapterModel, params: ViewGroup.LayoutParams) {
            // Taps and swipes are ignored while the flag is false; it is cleared before the slide
            // starts, so repeated input cannot stack animations or skip cards.
            if (!flipAnimFinish) return
            flipAnimFinish = false
            // Wraps to the last card, e.g. with 3 cards, going back from index 0 gives index 2.
            flashCount--
            if (flashCount < 0)
                flashCount = data.childs!!.size - 1
            // The sound button stays hidden while the card slides out, since it still refers to
            // the card that is leaving.
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            YoYo.with(Techniques.SlideOutRight)
                    .duration(500)
                    .onEnd(FlashPrevCardListener(this, params, data))
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
        }

        private fun flashNextCard(data: TileAdapterModel, params: ViewGroup.LayoutParams) {
            if (!flipAnimFinish) return
            flipAnimFinish = false
            // Wraps to the first card, e.g. with 3 cards, going forward from index 2 gives index
            // 0.
            flashCount++
            if (flashCount >= data.childs!!.size)
                flashCount = 0
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(500)
                    .onEnd(FlashNextCardListener(this, params, data))
                    .playOn(containerView.findViewById(R.id.rl_flash_card_cnt))
        }

        fun checkSoundFab() {
            // The button is enabled and visible only when the face being shown has a non-empty
            // voice.
            var isEnable = if (flashIsFront) !flashItemData!!.frontVoice.isNullOrEmpty() else !flashItemData!!.backVoice.isNullOrEmpty()
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).isEnabled = isEnable
            containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = if (!isEnable) View.GONE else View.VISIBLE
        }

        /**
         * Makes every view in the list ignore clicks.
         */
        private fun disableClickListView(listView: ArrayList<View>) {
            listView.apply {
                for (view in this) {
                    view.isClickable = false
                }
            }
        }

        /**
         * Makes every view in the list clickable again.
         */
        private fun enableClickListViews(listView: ArrayList<View>) {
            listView.apply {
                for (view in this) {
                    view.isClickable = true
                }
            }
        }

    }


}
