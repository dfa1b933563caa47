/*
 * Orders rating levels from VERY_BAD at 1 to VERY_GOOD at 4, with 0 as NORMAL. findValueBy returns
 * null for any code outside 0 to 4.
 */
package org.welvoria.school.mvvm.other.enums

enum class RateType(val value: Int) {
    NORMAL(0),
    VERY_BAD(1),
    BAD(2),
    GOOD(3),
    VERY_GOOD(4);

    companion object {
        fun findValueBy(value: Int): RateType? {
            for (type in values()) if (type.value == value) return type
            return null
        }
    }
}
