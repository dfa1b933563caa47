package org.welvoria.school.controller.utils.swipelistener

interface OnSwipeListenerInf {
    fun onSwipeLeft()
    fun onSwipeRight()
    fun onSwipeUp()
    fun onSwipeDown()
}
