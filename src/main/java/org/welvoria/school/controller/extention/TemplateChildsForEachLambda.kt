/*
 * Turns each child of a template parent tile into a vertically scrolling row model and hands the
 * resulting list to the template adapter.
 */
package org.welvoria.school.controller.extention

import android.content.Context

import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.fragment.home.elements.template.TemplateMainAdapter

private class TemplateChildsForEachLambda(
    private val templateParentTile: TileAdapterModel,
    private val templateAdapter: TemplateMainAdapter,
    private val outer: TemplateDataProcessOuter
) : (Context) -> Unit {
    override fun invoke(applicationContext: Context) {
        val list = mutableListOf<TileAdapterModel>()
        // toList() iterates over a copy, and the !! throws if childs is null; a parent with three
        // children yields three row models.
        templateParentTile.childs!!.toList().forEach { child ->
            val model = TileAdapterModel()
            // Every row gets the same parent tile title.
            model.title = outer.parentTileTitle
            model.childs!!.addAll(child.childs!!)
            model.description = "ScrollVertical"
            list.add(model)
        }
        // Replaces the adapter's whole list with the new rows.
        templateAdapter.differ.submitList(list)
    }
}
