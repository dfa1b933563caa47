package org.welvoria.school.model.eventBus

import org.welvoria.school.model.TileAdapterModel

/** A tile event for the main screen: what to open, the tile, and extra contents (empty when there are none). */
class Event(var message: String, var item: TileAdapterModel = TileAdapterModel(), var contents: String? = "") {
    constructor(message: String, contents: String) : this(message, TileAdapterModel(), contents)
}
