/*
 * Treats the tile's eventData as a URL and opens it through openUrlInChrome when a network is
 * available. Otherwise it shows the internet error message.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.schema.AppSchema

internal class OpenUrlClickAction(private val item: TileAdapterModel):()->Unit
{
    override fun invoke()
    {
        // The offline branch needs AppSchema.instance.activityContext to be non-null, or its !!
        // throws.
        if (isNetworkAvailable(MApp.applicationContext())) openUrlInChrome(MApp.applicationContext(),item.eventData)
        else showMessage(AppSchema.instance.activityContext!!, null, MApp.applicationContext().getString(R.string.internet_error), MApp.applicationContext().getString(R.string.yes), null,null)
    }
}
