package org.welvoria.school.mvvm.data.models.db.keyvaluedata

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(
    tableName = "key_value_table"
)
/**
 * keyData is not unique in the table; upsertKeyValueData keeps one row per key.
 */
data class KeyValueData(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var keyData: String = "",
    var valueData: String = ""
) : Parcelable
