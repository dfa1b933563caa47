/*
 * Room database with one table, Product, stored in the file "ShopDB" apart from the app's main
 * database; no DAO is declared on it here.
 */
package org.welvoria.school.mvvm.data.models.db.shop

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import org.welvoria.school.mvvm.data.models.local.shop.Product

/** The shopping cart's own database. */
@Database(entities = [Product::class], version = 1, exportSchema = false)
abstract class ShopDatabase : RoomDatabase() {
    companion object {
        /**
         * Each call builds a new instance, and a schema version change drops the tables.
         */
        fun instance(context: Context): ShopDatabase =
            Room.databaseBuilder(context, ShopDatabase::class.java, "ShopDB")
                .fallbackToDestructiveMigration()
                .build()
    }
}
