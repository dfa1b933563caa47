package org.welvoria.school.model.signalr

/** The screen the app tells the hub it is on (SignalRSetPosition.position). */
enum class SignalRPositions(val value: Int) {
    HOME(0),
    DISCUSS(1);
}
