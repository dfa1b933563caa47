/*
 * Loads the tile at binder.index of binder.data into binder.templateAdapter after clearing the
 * adapter's list and data. The tile itself is retagged "ScrollVertical" in place rather than
 * copied.
 */
package org.welvoria.school.controller.adapter.home

import android.content.Context
import org.welvoria.school.model.TileAdapterModel

class TemplateSingleSetup(private val binder: HomeTemplateBinder) : (Context) -> Unit {
    override fun invoke(ctx: Context) {
        binder.templateAdapter.list.clear()
        binder.templateAdapter.removeAllData()
        val childs: TileAdapterModel = binder.data.items[binder.index] as TileAdapterModel
        childs.description = "ScrollVertical"
        binder.templateAdapter.loadData(childs)
    }
}
