/*
 * Posts an "Html" Event with the tile when a network is available. Otherwise it shows the internet
 * error message with a yes button and posts nothing.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.schema.AppSchema
import org.greenrobot.eventbus.EventBus

internal class HtmlClickAction(private val item: TileAdapterModel):()->Unit
{
    override fun invoke()
    {
        // When offline, AppSchema.instance.activityContext must be set, or the !! in the else
        // branch throws.
        if (isNetworkAvailable(MApp.applicationContext()))  EventBus.getDefault().post(Event("Html", item))
        else showMessage(AppSchema.instance.activityContext!!, null, MApp.applicationContext().getString(R.string.internet_error), MApp.applicationContext().getString(R.string.yes), null,null)
    }
}
