/*
 * Kinds of failure a Resource.Error can carry.
 */
package org.welvoria.school.mvvm.util

enum class ErrorType { NETWORK_ERROR, SERVER_ERROR }
