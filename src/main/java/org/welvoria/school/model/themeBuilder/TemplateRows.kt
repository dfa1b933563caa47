/*
 * A template row keyed by rowId, naming its template and its row number.
 */
package org.welvoria.school.model.themeBuilder

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One row of a template. */
@Entity(tableName = "templateRows")
class TemplateRows {
    @PrimaryKey
    var rowId: Int = 0
    var templateId: Int = 0
    var row: Int = 0
}
