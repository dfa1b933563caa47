package org.welvoria.school.model

/** A value kept under a name (results of async calls). */
data class NameValue(var name: String = "", var value: Any? = null)
