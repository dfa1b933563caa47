package org.welvoria.school.controller.extention

import org.welvoria.school.model.themeBuilder.ThemeEventData

/** What one template row's data processing works with (read by its list/save steps). */
class TemplateDataProcessOuter(
    val serverId: Int,
    val themeEventData: ThemeEventData,
    val templateApi: String,
    val parentTileTitle: String,
    val templateNoDataCover: String
)
