/*
 * Keeps lists in the shared two-level map on AppSchema.instance, stored by key and then by index.
 * getState reads them back with an unchecked cast to the caller's element type; a missing key, a
 * missing index or a failed cast gives an empty list.
 */
package org.welvoria.school.controller.utils

import org.welvoria.school.mvvm.schema.AppSchema

class DataContainer {

    fun <T> getState(key:String , index:String):List< T> {
        var result:List< T> = mutableListOf< T>()
        if (AppSchema.instance.dataContainer.containsKey(key)){
            try {
                AppSchema.instance.dataContainer.get(key)?.let { masterResult ->
                    if(masterResult.containsKey(index)){
                        result = masterResult[index] as List<T>
                    }
                }
            }catch (e:Exception){}
        }

        return  result
    }
    fun   saveState(key:String , index:String  ,  data:List<Any>)  {
      // Replaces the whole inner map for key, so saving a second index under the same key drops
      // the first.
      val transfer:MutableMap<String , MutableList<Any>> = hashMapOf(index to data.toMutableList())
        AppSchema.instance.dataContainer.put(key ,transfer)

    }

    companion object{
        private var dataContainer:DataContainer? = null

        fun instance(): DataContainer {
            return   if (dataContainer == null){
                dataContainer = DataContainer()
                dataContainer!!
            }else{
                dataContainer!!
            }

        }
    }

    fun clearAllData(){
        try {
            AppSchema.instance.dataContainer.clear()
        }catch (e:Exception){}
    }
}
