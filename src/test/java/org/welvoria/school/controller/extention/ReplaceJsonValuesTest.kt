/*
 * Checks the string placeholder helpers and the tile row packing. replaceJsonValuesInString
 * resolves "ref_" names from the shared AppSchema templateReferenceData map, or braced and ref
 * names from a JSON item, and leaves unknown names as they are. convertTilesToPageAdp groups tiles
 * into page rows by their percentWidth.
 */
package org.welvoria.school.controller.extention

import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.schema.AppSchema

@RunWith(RobolectricTestRunner::class)
class ReplaceJsonValuesTest {
    @Test
    fun chatMobileReferenceIsResolvedFromAnEarlierTileClick() {
        // a tile click stored {"key":"ref_student","value":"09120000001"} (see handleEventClick)
        AppSchema.instance.templateReferenceData["ref_student"] = "09120000001"
        // The receiver is itself a whole reference name; with no item, the value comes from the
        // shared map filled above.
        assertEquals("09120000001", "ref_student".replaceJsonValuesInString(null, false))
        // nothing stored: the reference stays, so the chat screen reports it unresolved
        assertEquals("ref_teacher", replaceJsonValuesInString("ref_teacher", null, false))
    }

    @Test
    fun templateRowTakesItsItemValues() {
        val item = JsonObject().apply { addProperty("2758", "Math"); addProperty("id", 7) }
        assertEquals("Math", "{2758}".replaceJsonValuesInString(item))
        // The known {id} becomes 7, while {missing} keeps its braces.
        assertEquals("page?id=7&x={missing}", "page?id={id}&x={missing}".replaceJsonValuesInString(item))
        // With the flag set to true, a bare ref_ name such as ref_id is also looked up in the
        // item.
        assertEquals("id=7", "id=ref_id".replaceJsonValuesInString(item, true))
    }

    @Test
    fun pageRowsHoldTilesUntilTheirWidthsPassAHundred() {
        // Widths 50, 50, 60, 0 and 30 give tiles 1 to 5. Tiles 1 and 2 share a row at 100, tile 3
        // at 60 starts a new row, and the zero-width tile and the following 30 each end up alone.
        val tiles = listOf(50, 50, 60, 0, 30).mapIndexed { i, w -> FullTiles().apply { serverId = i + 1; order = i; percentWidth = w } }
        val page = convertTilesToPageAdp(tiles.toMutableList(), TileAdapterModel().apply { backgroundImage = "bg.png" })
        assertEquals(listOf(listOf(1, 2), listOf(3), listOf(4), listOf(5)), page.rows.map { row -> row.items.map { it.serverId } })
        // The adapter model's background image carries over to the page.
        assertEquals("bg.png", page.backgroundImage)
    }
}
