/*
 * Adds size; equals and hashCode ignore caption, contentType and fileName.
 */
package org.welvoria.school.mvvm.data.models.local.masterchat

data class PhotoExtraData(
    var size: Int = 0
) : ChatExtraData()
