package org.welvoria.school.model

/** One page built from tiles: its rows and background. */
class PageAdapterModel {
    var rows: MutableList<RowAdapterModel> = mutableListOf()
    var backgroundColor: String? = null
    var backgroundImage: String? = null
}
