package org.welvoria.school.mvvm.util

/** State of a request as a LiveData value: loading, its data, or an error with its kind. */
sealed class Resource<T>(val data: T? = null, val message: String? = null, val errorType: ErrorType? = null) {
    class Success<T>(data: T? = null) : Resource<T>(data)
    class Loading<T>(data: T? = null) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null, errorType: ErrorType? = null) : Resource<T>(data, message, errorType)
}
