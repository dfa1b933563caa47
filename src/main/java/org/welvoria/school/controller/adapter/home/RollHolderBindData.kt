/*
 * Binds one roulette question into its row by setting the question text and an optional colour.
 * When exactly four choices are present, it loads their images, gives each choice's frame a click
 * listener and fades the picture row in. The listeners carry this binder, the views and the like
 * map onward to the answer handling. Resetting the answered flag for this serverId to false
 * re-arms those listeners.
 */
package org.welvoria.school.controller.adapter.home

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import kotlin.jvm.internal.Ref
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.mvvm.schema.AppSchema

class RollHolderBindData(val outer: RollBindData, private val roll: RouletteItem) :
    (Context) -> Unit {
    override fun invoke(context: Context) {
        // Null or empty titles become an empty string, so a reused row never keeps an earlier
        // question's text.
        outer.holder.containerView!!.findViewById<AppCompatTextView>(R.id.tv_roll_question).text =
            if (roll.title.isNullOrEmpty()) "" else roll.title

        // Only descriptions containing '#' are tried as colours. For example, "#FF5722" colours
        // the question, while "#zz" makes parseColor throw and falls back to Grey_700. Without a
        // '#', the colour is left unchanged.
        if (!outer.data.description.isNullOrEmpty() && outer.data.description!!.contains("#"))
            try {
                outer.holder.containerView!!.findViewById<AppCompatTextView>(R.id.tv_roll_question)
                    .setTextColor(Color.parseColor(outer.data.description))
            } catch (e: Exception) {
                //not found color! set default color
                outer.holder.containerView!!.findViewById<AppCompatTextView>(R.id.tv_roll_question)
                    .setTextColor(ResourcesCompat.getColor(context.resources, R.color.Grey_700, null))
            }


        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
            outer.holder.containerView!!.findViewById(R.id.tv_roll_question),
            intArrayOf(8, 10, 12),
            TypedValue.COMPLEX_UNIT_SP
        )

        // Exactly four choices are required because the layout has four fixed image slots; any
        // other count hides the whole roulette tile.
        if (outer.rollItems.element.size == 4) {

            val rollImages: ArrayList<ImageView> = arrayListOf(
                outer.holder.containerView!!.findViewById(R.id.img_roll_one),
                outer.holder.containerView!!.findViewById(R.id.img_roll_two),
                outer.holder.containerView!!.findViewById(R.id.img_roll_three),
                outer.holder.containerView!!.findViewById(R.id.img_roll_four)
            )
            // The parent frames are the tap targets. They and the index are kept in Ref holders
            // that are handed to each click listener.
            val rollImageParent =
                Ref.ObjectRef<ArrayList<FrameLayout>>()
            rollImageParent.element = arrayListOf(
                outer.holder.containerView!!.findViewById(R.id.fl_img_roll_one),
                outer.holder.containerView!!.findViewById(R.id.fl_img_roll_two),
                outer.holder.containerView!!.findViewById(R.id.fl_img_roll_three),
                outer.holder.containerView!!.findViewById(R.id.fl_img_roll_four)
            )
            val rollLike: ArrayList<ImageView> = arrayListOf(
                outer.holder.containerView!!.findViewById(R.id.img_roll_like_one),
                outer.holder.containerView!!.findViewById(R.id.img_roll_like_two),
                outer.holder.containerView!!.findViewById(R.id.img_roll_like_three),
                outer.holder.containerView!!.findViewById(R.id.img_roll_like_four)
            )
            // The map is keyed by choice id so that the reloader can find the like image of
            // whichever choice was tapped.
            val rollLikeMap = hashMapOf<Int?, ImageView>()
            // A single IntRef is shared by the loop and all four listeners, so once the loop ends
            // its element is 4 for every one of them.
            val index = Ref.IntRef()
            index.element = 0
            //fill images
            for (i in outer.rollItems.element) {
                rollLikeMap[i.id] =
                    rollLike[index.element]
                // The choice value is the image source and must be non-null, or the !! throws
                // during binding.
                rollImages[index.element].loadImage(
                    MApp.applicationContext(),
                    i.value!!,
                    null,
                    rollImages[index.element]
                )
                rollImageParent.element[index.element].setOnClickListener(
                    RollItemClickListener(
                        i,
                        this,
                        rollLikeMap,
                        rollLike,
                        index,
                        rollImages,
                        rollImageParent
                    )
                )
                index.element++
            }


            //show relevant items
            YoYo.with(Techniques.FadeInDown)
                .duration(500)
                .onStart(object : YoYo.AnimatorCallback {
                    // The four images are made visible when the fade starts so that the animation
                    // reveals them; the end callback receives this binder.
                    override fun call(animator: Animator?) {
                        outer.holder.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_one).visibility = View.VISIBLE
                        outer.holder.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_two).visibility = View.VISIBLE
                        outer.holder.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_three).visibility = View.VISIBLE
                        outer.holder.containerView!!.findViewById<AppCompatImageView>(R.id.img_roll_four).visibility = View.VISIBLE
                    }

                })
                .onEnd(RollBindEndCallback(this))
                .playOn(outer.holder.containerView!!.findViewById<LinearLayout>(R.id.ll_pics_parent))

            // Setting the answered flag to false is what lets the next tap on a choice start an
            // answer.
            AppSchema.instance.rollAdapterAnswered[outer.data.serverId] = false
        } else {
            //not 4 images selected! hide roulette
            outer.holder.containerView!!.findViewById<LinearLayout>(R.id.ll_tile_roll).visibility = View.GONE
        }
    }
}
