/*
 * Wraps one tile so that invoking it posts an Event tagged "PainSendRequest" with that tile on the
 * default EventBus.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.greenrobot.eventbus.EventBus

internal class PainSendRequestClickAction(private val item: TileAdapterModel):()->Unit
{
    override fun invoke()
    {
        EventBus.getDefault().post(Event("PainSendRequest", item))
    }
}
