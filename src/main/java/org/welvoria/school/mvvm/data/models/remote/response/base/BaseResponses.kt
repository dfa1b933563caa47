package org.welvoria.school.mvvm.data.models.remote.response.base

/**
 * The envelope of every school-server answer: result ("1" or more = done) and a message.
 */
open class BaseResponses {
    var result: String? = null
    var message: String? = null
}
