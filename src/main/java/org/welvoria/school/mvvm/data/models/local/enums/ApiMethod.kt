/*
 * HTTP method names, each with the exact text in value that method strings are compared against.
 */
package org.welvoria.school.mvvm.data.models.local.enums

enum class ApiMethod(val value: String) {
    GET("GET"),
    POST("POST")
}
