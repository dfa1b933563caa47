package org.welvoria.school.model

/** A hub call waiting to be sent: method name and argument. */
data class KeyData(var key: String, var data: Any?)
