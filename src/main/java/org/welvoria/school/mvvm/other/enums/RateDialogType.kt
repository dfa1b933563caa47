/*
 * Names the two rating dialogs, one for a tile and one for a call, and finds one by its exact
 * string, else null.
 */
package org.welvoria.school.mvvm.other.enums

enum class RateDialogType(val value: String) {
    TILE_RATE("TileRate"),
    CALL_RATE("CallRate");

    companion object {
        fun findValueBy(value: String): RateDialogType? {
            for (type in values()) if (type.value == value) return type
            return null
        }
    }
}
