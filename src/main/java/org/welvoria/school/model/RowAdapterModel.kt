package org.welvoria.school.model

/** One row of a page: the tiles shown side by side. */
class RowAdapterModel {
    var items: MutableList<TileAdapterModel> = mutableListOf()
    var maxRate: Int = 0
}
