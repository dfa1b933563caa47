/*
 * Plain holder for one chat member's id, picture and names.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

data class AllMember(
    var id: Int = 0,
    var pic:String = "",
    var firstName:String = "",
    var lastName:String = "",
)
