/*
 * Hides the like image of the tapped roulette choice, which it reaches through the coroutine's
 * listener. It then refills the roulette adapter that AppSchema stores for the same serverId,
 * using that serverId's cached data.
 */
package org.welvoria.school.controller.adapter.home

import android.content.Context
import android.view.View
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.schema.AppSchema

class RollAdapterReloader(private val coroutine: RollAnswerCoroutine) : (Context) -> Unit  {
    override fun invoke(context: Context) {
        //hide the like image of the clicked item
        val rollFL = coroutine.listener.rollLikeMap[coroutine.listener.rollItem.id]!!
        rollFL.visibility = View.GONE
        //reload adapter
        val adp =
            AppSchema.instance.rollAdapter[coroutine.listener.binder.outer.data.serverId] as MoreAdapter
        // The list is cleared even when there is no cached data, which leaves the adapter empty in
        // that case.
        adp.list.clear()
        if (AppSchema.instance.rollAdapterData[coroutine.listener.binder.outer.data.serverId] != null) {
            AppSchema.instance.rollAdapterData[coroutine.listener.binder.outer.data.serverId]?.let {
                adp.loadData(it)
            }
        }
    }
}
