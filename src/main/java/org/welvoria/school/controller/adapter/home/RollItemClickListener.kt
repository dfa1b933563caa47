/*
 * Handles a tap on one roulette choice. The first tap after binding flips the serverId's answered
 * flag and starts RollAnswerCoroutine on the IO dispatcher. Later taps do nothing until binding
 * resets the flag.
 */
package org.welvoria.school.controller.adapter.home

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.mvvm.schema.AppSchema

class RollItemClickListener constructor(
    val rollItem: RouletteItem,
    val binder: RollHolderBindData,
    val rollLikeMap: HashMap<Int?, ImageView>,
    val rollLike: ArrayList<ImageView>,
    val index: Ref.IntRef,
    val rollImages: ArrayList<ImageView>,
    val rollImageParent: Ref.ObjectRef<ArrayList<FrameLayout>>
) : View.OnClickListener  {
    override fun onClick(v: View?) {
        // A missing entry reads as null, which also fails this test, so no answer can start for a
        // roulette that was never bound.
        if (AppSchema.instance.rollAdapterAnswered[binder.outer.data.serverId] == false) {
            AppSchema.instance.rollAdapterAnswered[binder.outer.data.serverId] = true
            GlobalScope.launch(Dispatchers.IO, block = RollAnswerCoroutine(this))
        }
    }
}
