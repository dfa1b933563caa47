package org.welvoria.school.mvvm.data.models.local.discusscomment

/** A system message of a forum, as the hub sends it. */
class SystemMessage
