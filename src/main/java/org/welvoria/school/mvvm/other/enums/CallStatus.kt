/*
 * Maps integer call states to named constants and back.
 */
package org.welvoria.school.mvvm.other.enums

enum class CallStatus(val value: Int) {
    PENDING(0),
    ANSWER(1),
    REJECT(2),
    NO_ANSWER(3),
    RESPONSE_BY_ANOTHER(4),
    BUSY(5),
    END_CALL(6),
    RINGING(7),
    MISS_CALL(8),
    CONNECTED(108);

    companion object {
        /**
         * This is a linear scan that returns null for any code not listed, such as 9 or 107,
         * because CONNECTED jumps from 8 to 108.
         */
        fun findByValue(value: Int): CallStatus? {
            for (type in values()) if (type.value == value) return type
            return null
        }
    }
}
