/*
 * Turns a template parent tile into a single no-data vertical scroll entry and shows it alone in
 * the adapter. The tile gets the fallback cover and a JSON copy of the template settings from the
 * outer object.
 */
package org.welvoria.school.controller.extention

import android.content.Context

import com.google.gson.Gson

import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.mvvm.ui.fragment.home.elements.template.TemplateMainAdapter

private class TemplateDataSaveLambda(
    private val templateParentTile: TileAdapterModel,
    private val templateAdapter: TemplateMainAdapter,
    private val outer: TemplateDataProcessOuter
) : (Context) -> Unit {
    override fun invoke(applicationContext: Context) {
        templateParentTile.coverUrl = outer.templateNoDataCover
        templateParentTile.description = "ScrollVertical"
        // Gathers event data, API, server id, title and no-data cover from the outer object.
        val templData = TemplateData(
            outer.themeEventData,
            outer.templateApi,
            outer.serverId,
            outer.parentTileTitle,
            outer.templateNoDataCover
        )
        val eventDataObject = Gson().toJson(templData)
        // Set before the list is submitted, so the adapter binds the tile with the JSON already
        // attached.
        templateParentTile.eventData = eventDataObject
        templateAdapter.differ.submitList(listOf(templateParentTile))
        // Forces a full rebind after the single-item list is submitted.
        templateAdapter.notifyDataSetChanged()
    }
}
