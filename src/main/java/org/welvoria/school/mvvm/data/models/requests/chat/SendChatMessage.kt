/*
 * Message body for chat chatId; localKey matches it to the server's delivery receipt.
 */
package org.welvoria.school.mvvm.data.models.requests.chat

class SendChatMessage {
    var chatId: Int = 0
    var content: String = ""
    var type: Int = 0
    var reply: Int = 0
    var localKey: String = ""
    var extraId: String? = null
    var template: String? = null
}
