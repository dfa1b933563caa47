package org.welvoria.school.controller.utils.anims

interface FlipCardInterface {
    fun animationStart()
    fun animationEnd()
}
