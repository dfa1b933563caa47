package org.welvoria.school.model.themeBuilder

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored API answer, keyed by its address (with the page, for template pages). */
@Entity(tableName = "api_call_results")
class DynamicApiResult {
    @PrimaryKey
    var apiAddress: String = ""
    var result: String = ""
    var rawData: String = ""
    @ColumnInfo(name = "cPage")
    var pageIndex: Int = 0

    /** Items loaded in this run, by template API. */
    fun getDynamicItems(): MutableMap<String, MutableList<Any>> = dynamicItems

    companion object {
        private val dynamicItems = mutableMapOf<String, MutableList<Any>>()
    }
}
