package org.welvoria.school.mvvm.data.models.local.discusscomment

/** A forum comment and the comment it replies to. */
class DiscussComments {
    var id: Int = 0
    var comment: String = ""
    var date: String = ""
    var pic: String = ""
    var reply: Reply? = null

    class Reply {
        var txt: String = ""
    }
}
