/*
 * Picks the unit for getSizeOfFile. findByValue maps a stored int back to its constant, returning
 * null when none matches.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.chatelements

enum class FileSizeType(val value: Int) {
    KB(0), MB(1);

    companion object {
        fun findByValue(type: Int): FileSizeType? {
            for (ref in values()) {
                if (ref.value == type) {
                    return ref
                }
            }
            return null
        }
    }
}
