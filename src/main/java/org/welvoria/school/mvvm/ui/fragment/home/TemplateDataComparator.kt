/*
 * Orders JSON objects by the string field named orderEl with slashes removed, ascending or, when
 * isDesc, descending.
 */
package org.welvoria.school.mvvm.ui.fragment.home

import com.google.gson.JsonObject
import java.util.Comparator

class TemplateDataComparator(val orderEl: String, val isDesc: Boolean) : Comparator<JsonObject> {
    override fun compare(left: JsonObject?, right: JsonObject?): Int {
        // A null object or missing field throws; "12/3" and "1/23" both become "123" and compare
        // equal.
        val tmpL = left?.get(this.orderEl)?.asString!!.replace("/", "")
        val tmpR = right?.get(this.orderEl)?.asString!!.replace("/", "")
        return if (this.isDesc) -tmpL.compareTo(tmpR) else tmpL.compareTo(tmpR)
    }
}
