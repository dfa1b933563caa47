/*
 * Adds size; data-class equality compares only size, not inherited fields.
 */
package org.welvoria.school.mvvm.data.models.local.masterchat

data class FileExtraData(
    var size: Int = 0
) : ChatExtraData()
