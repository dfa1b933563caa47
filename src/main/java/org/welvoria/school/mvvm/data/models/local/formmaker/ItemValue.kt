package org.welvoria.school.mvvm.data.models.local.formmaker

/** One selectable item of a form field. */
class ItemValue {
    var id: String? = null
    var text: String = ""
}
