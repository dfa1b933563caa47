/*
 * Lists the API response states, each holding its own text, and turns a text back into its state
 * by an exact match.
 */
package org.welvoria.school.mvvm.schema

/*
Tells the response status from the api
 */
enum class TemplateServiceStatus(val value: String) {
    Pending("Pending"),
    Success("Success"),
    Failure("Failure"),
    InternetProblem("InternetProblem");

    companion object {
        fun findByValue(value: String): TemplateServiceStatus? {
            TemplateServiceStatus.values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            // Null means no state's text equals the input, for example "success" in lower case.
            return null
        }
    }
}
