/*
 * Declares seven mutable properties pairing a server id and ThemeEventData with a template's
 * method, api, id, title and cover url.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.template

import org.welvoria.school.model.themeBuilder.ThemeEventData

interface CallTemplateApiInterface {
    var serverId: Int
    var themeEventData: ThemeEventData
    var templateMethod: String
    var templateApi: String
    var templateId: Int
    var title: String
    var coverUrl: String
}
