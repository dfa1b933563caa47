package org.welvoria.school.mvvm.data.models.local.rate

/** eventData of a rate tile. */
class RateEventData {
    var tileId: String = ""
    var rateExecType: String = ""
    var position: String = ""
}
