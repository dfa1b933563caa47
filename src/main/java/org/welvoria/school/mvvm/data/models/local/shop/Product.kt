package org.welvoria.school.mvvm.data.models.local.shop

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A product a tile adds to the shopping cart. */
@Entity(tableName = "product")
class Product {
    @PrimaryKey
    var id: Int = 0
    var title: String = ""
    var price: Long = 0
    var count: Int = 1
}
