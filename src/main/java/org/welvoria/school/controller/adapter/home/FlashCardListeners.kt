/*
 * Drives the flash-card row's animations: a click flips the card between its front and back faces,
 * and the slide callbacks reset a freshly bound card face up and slide it into view. The listeners
 * share state on the holder. flipAnimFinish is cleared when a flip starts and set again when a
 * flip or slide-in ends, so taps in between are dropped. flashIsFront records which face is
 * showing. The sound button is hidden during a flip, and checkSoundFab decides on it again after
 * every flip or slide-in.
 */
package org.welvoria.school.controller.adapter.home

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.welvoria.school.R
import org.welvoria.school.controller.utils.anims.FlipCard
import org.welvoria.school.controller.utils.anims.FlipCardInterface
import org.welvoria.school.model.TileAdapterModel

/** Flips the flash card of a SimpleHolder to its other face; ignored while a flip or slide runs. */
class FlashCardClickListener(private val holder: HomeBaseAdp.SimpleHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // flipAnimFinish stays false from animationStart until animationEnd, so a second tap
        // mid-flip cannot start an overlapping flip.
        if (!holder.flipAnimFinish) return
        val front = holder.containerView.findViewById<View>(R.id.rl_front_card_cnt)
        val back = holder.containerView.findViewById<View>(R.id.rl_back_card_cnt)
        val fci = object : FlipCardInterface {
            override fun animationStart() {
                holder.flipAnimFinish = false
                holder.containerView.findViewById<FloatingActionButton>(R.id.fab_flash_play_sound).visibility = View.GONE
            }

            override fun animationEnd() {
                holder.flipAnimFinish = true
                holder.checkSoundFab()
            }
        }
        // The face showing now is passed first: front when flashIsFront is true, back otherwise.
        if (holder.flashIsFront) FlipCard(holder.itemView.context, front, back, null, null, fci).flip()
        else FlipCard(holder.itemView.context, back, front, null, null, fci).flip()
        // The flag is toggled at once rather than in animationEnd, so during the flip it already
        // names the face the card is turning to.
        holder.flashIsFront = !holder.flashIsFront
    }
}

/** After the card slid out: shows the new card face up and slides it in from the left. */
open class FlashPrevCardListener(
    private val holder: HomeBaseAdp.SimpleHolder,
    private val params: ViewGroup.LayoutParams,
    private val data: TileAdapterModel,
    private val slideIn: Techniques = Techniques.SlideInLeft
) : YoYo.AnimatorCallback {
    override fun call(animator: Animator?) {
        // Both faces are reset to the state a finished flip leaves: front opaque, unrotated and
        // visible; back transparent, turned 180 degrees and gone. The next flip then starts from a
        // front-up card, whichever face showed before the slide-out.
        val front = holder.containerView.findViewById<RelativeLayout>(R.id.rl_front_card_cnt)
        val back = holder.containerView.findViewById<RelativeLayout>(R.id.rl_back_card_cnt)
        front.alpha = 1f
        front.rotationY = 0f
        back.alpha = 0f
        back.rotationY = 180f
        front.visibility = View.VISIBLE
        back.visibility = View.GONE
        holder.flashIsFront = true
        // The new tile's content is filled in only after the faces are reset, and then the whole
        // card container slides in over 500 ms.
        holder.initFlashCard(params, data)
        YoYo.with(slideIn).duration(500)
            .onEnd {
                holder.checkSoundFab()
                // Taps are accepted again only once the slide-in has ended.
                holder.flipAnimFinish = true
            }
            .playOn(holder.containerView.findViewById(R.id.rl_flash_card_cnt))
    }
}

/** After the card slid out: shows the new card face up and slides it in from the right. */
class FlashNextCardListener(holder: HomeBaseAdp.SimpleHolder, params: ViewGroup.LayoutParams, data: TileAdapterModel) :
    FlashPrevCardListener(holder, params, data, Techniques.SlideInRight)
