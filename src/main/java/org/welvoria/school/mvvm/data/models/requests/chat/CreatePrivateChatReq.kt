package org.welvoria.school.mvvm.data.models.requests.chat

/** Starts a private chat with a user, named by app user id or by mobile. */
class CreatePrivateChatReq {
    var appUserId: Int = 0
    var mobile: String = ""
}
