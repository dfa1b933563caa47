/*
 * Adds size; inherited caption fields stay outside data-class equality.
 */
package org.welvoria.school.mvvm.data.models.local.masterchat

data class VideoExtraData(
    var size: Int = 0
) : ChatExtraData()
