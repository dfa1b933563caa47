package org.welvoria.school.model.signalr

/** Sent with SET_POSITION: the screen (SignalRPositions) and the page id shown on it. */
class SignalRSetPosition(val LoopState: Int, val CurrentModeID: Int) {
    val position get() = LoopState
}
