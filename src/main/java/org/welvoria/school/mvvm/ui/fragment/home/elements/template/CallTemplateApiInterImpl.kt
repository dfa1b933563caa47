/*
 * Data class implementing CallTemplateApiInterface, with every property a mutable constructor
 * parameter, so equals, hashCode, copy and toString all cover all seven values.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.template

import org.welvoria.school.model.themeBuilder.ThemeEventData

data class CallTemplateApiInterImpl (
    override var serverId: Int,
    override var themeEventData: ThemeEventData,
    override var templateMethod: String,
    override var templateApi: String,
    override var templateId: Int,
    override var title: String,
    override var coverUrl: String
        ) : CallTemplateApiInterface {

}
