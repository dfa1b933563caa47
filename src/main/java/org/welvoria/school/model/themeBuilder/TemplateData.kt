package org.welvoria.school.model.themeBuilder

/** What a template list needs to load: its event data, API and tile. */
class TemplateData(
    var themeEventData: ThemeEventData,
    var templateApi: String,
    var serverId: Int,
    var parentTileTitle: String,
    var templateNoDataCover: String
)
