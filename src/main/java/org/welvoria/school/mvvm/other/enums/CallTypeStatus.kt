/*
 * Names the four integer call kinds, 0 to 3. findByValue returns the matching constant, or null
 * for any other code.
 */
package org.welvoria.school.mvvm.other.enums

enum class CallTypeStatus(val value: Int) {
    MissedCall(0),
    IncomingCall(1),
    OutGoingCall(2),
    CallByAnother(3);

    companion object {
        fun findByValue(value: Int): CallTypeStatus? {
            for (type in values()) if (type.value == value) return type
            return null
        }
    }
}
