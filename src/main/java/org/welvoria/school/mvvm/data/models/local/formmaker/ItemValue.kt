package org.welvoria.school.mvvm.data.models.local.formmaker

/** One selectable item of a form field. */
class ItemValue {
    var id: Any? = null
    var text: String = ""
}
