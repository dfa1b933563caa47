package org.welvoria.school.controller.adapter.home

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.daimajia.androidanimations.library.YoYo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.runOnUiThread
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.mvvm.data.models.db.events.AppEvents

/**
 * Body of a roulette row's bind: the tile's first child is the question, the others its images;
 * the row is then filled on the UI thread.
 */
class RollBindData(val holder: HomeBaseAdp.RollHolder, val data: TileAdapterModel) : suspend CoroutineScope.() -> Unit {
    val rollItems = Ref.ObjectRef<List<RouletteItem>>()

    override suspend fun invoke(scope: CoroutineScope) {
        val items = data.childs.orEmpty().map { RouletteItem().apply { id = it.serverId; title = it.title; value = it.coverUrl } }
        rollItems.element = items.drop(1)
        items.firstOrNull()?.let { MApp.applicationContext().runOnUiThread(RollHolderBindData(this, it)) }
    }
}

/** Once the images faded in, the question panel slides up into view. */
class RollBindEndCallback(private val binder: RollHolderBindData) : YoYo.AnimatorCallback {
    override fun call(animator: Animator?) {
        val question = binder.outer.holder.containerView.findViewById<RelativeLayout>(R.id.rl_question_root)
        question.visibility = View.VISIBLE
        question.animate().alpha(1f).translationY(0f).setDuration(500).start()
    }
}

/** Records the picked image as this roulette's answer, shows its like mark, then reloads the row. */
class RollAnswerCoroutine(val listener: RollItemClickListener) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val serverId = listener.binder.outer.data.serverId
        MApp.database!!.appEventsDao.upsertAppEvent(AppEvents(eventName = "Roulette_$serverId", eventData = listener.rollItem.id.toString()))
        val like: ImageView? = listener.rollLikeMap[listener.rollItem.id]
        MApp.applicationContext().runOnUiThread { like?.visibility = View.VISIBLE }
        delay(1_000)
        MApp.applicationContext().runOnUiThread(RollAdapterReloader(this))
    }
}
