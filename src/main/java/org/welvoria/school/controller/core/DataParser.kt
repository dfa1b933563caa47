/*
 * Holds one shared DataParser whose native methods come from the native-lib-main library and whose
 * lists carry page and tile data between callers.
 */
package org.welvoria.school.controller.core

import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Intro
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.model.TileAdapterModel

class DataParser {
    companion object {
        private var ourInstance: DataParser? = DataParser()
        val instance: DataParser
        get() {
            if (ourInstance == null) {
                ourInstance = DataParser()
             }
            return ourInstance!!
        }

        /**
         * Runs when the class is first initialized, so the library is loaded before any of the
         * external functions below can be called.
         */
        init {
            System.loadLibrary("native-lib-main")
        }
    }

     external fun getBaseUrl():String
     external fun getAppKey():String
     external fun getFile():String

    var introList: List<Intro> = ArrayList()
    var pageHistory: ArrayList<FullTiles>? = ArrayList()
    var liveHistory: ArrayList<PageAdapterModel>? = ArrayList()
    var currentLiveDat: ArrayList<TileAdapterModel>? = ArrayList()
}
