/*
 * Appends one tile to the caller's mutable list and submits that list to the template adapter's
 * differ.
 */
package org.welvoria.school.controller.extention

import android.content.Context

import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.ui.fragment.home.elements.template.TemplateMainAdapter

private class TemplateDataProcessListLambda(
    private val list: MutableList<TileAdapterModel>,
    private val hList: TileAdapterModel,
    private val templateAdapter: TemplateMainAdapter
) : (Context) -> Unit {
    override fun invoke(applicationContext: Context) {
        // Changes the caller's list in place, so the caller sees the added tile too.
        list.add(hList)
        templateAdapter.differ.submitList(list)
    }
}
