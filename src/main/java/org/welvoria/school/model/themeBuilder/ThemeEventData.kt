package org.welvoria.school.model.themeBuilder

/** eventData of a template tile: which API fills which template, and how. */
class ThemeEventData {
    var api: String = ""
    var method: String? = null
    var templateId: Int = 0
    var templateKey: String? = null
    var scrollMode: String? = null
    var orderEl: String? = null
    var isDesc: Boolean? = null
    var showLoadMore: Boolean = false
    var isRemoveNoData: Boolean = false
    var noDataMsg: String? = null
}
