/*
 * Mutable base class for chat attachment metadata, extended by the size and duration classes.
 */
package org.welvoria.school.mvvm.data.models.local.masterchat

open class ChatExtraData(
    var caption: String = "",
    var contentType: Int = 0,
    var fileName: String = ""
)
