/*
 * Request body for posting a file message to chat chatId; extraId and waveForm are optional.
 */
package org.welvoria.school.mvvm.data.models.requests.chat

class SendChatFileRequest {
    var chatId: Int = 0
    var content: String = ""
    var type: Int = 0
    var extraId: String? = null
    var waveForm: List<Int>? = null
}
