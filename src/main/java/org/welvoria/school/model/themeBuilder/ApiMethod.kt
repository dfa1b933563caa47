package org.welvoria.school.model.themeBuilder

/** HTTP method of a template or request API. */
enum class ApiMethod(val value: String) {
    Get("GET"),
    POST("POST")
}
