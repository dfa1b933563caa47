package org.welvoria.school.model.eventDataModels

import com.google.gson.JsonObject

/** eventData of a fragment tile: which screen to open and its data. */
class FragmentEventData {
    var frgName: String = ""
    var eventData: List<JsonObject>? = null
}
