package org.welvoria.school.mvvm.ui.fragment.masterchat

/** A chat member as the member list shows it. */
data class AllMember(
    var id: Int = 0,
    var firstName: String = "",
    var lastName: String = "",
    var pic: String = ""
)
