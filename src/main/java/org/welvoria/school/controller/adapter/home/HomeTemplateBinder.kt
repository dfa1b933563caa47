package org.welvoria.school.controller.adapter.home

import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter

/** What a Template row hands to TemplateScrollSetup and TemplateSingleSetup: the tile at index of data. */
class HomeTemplateBinder(
    val templateScrollMode: String?,
    val templateAdapter: MoreAdapter,
    val recyclerListener: RecyclerView,
    val data: RowAdapterModel,
    val index: Int
)
