package org.welvoria.school.controller.utils

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.mvvm.schema.AppSchema
import java.io.File

/**
 * Downloads one data list of the server (a map process) into the app's files as
 * `<prototype>.json`; its state (TaskStatus) is kept in AppSchema.getZipDataStatus under the
 * prototype's name.
 */
class GetDataManager(private val context: Context, private val prototype: Any) {

    fun getData(mapProcessId: Int) = load("http://school-api.example/Api/Flow/mapProcess/$mapProcessId", emptyMap())

    internal fun load(url: String, query: Map<String, String>) = GlobalScope.launch(Dispatchers.IO) {
        val key = prototype.toString()
        AppSchema.instance.getZipDataStatus[key] = TaskStatus.RUNNING.name
        AppSchema.instance.getZipDataStatus[key] = try {
            val response = ApiService.getApiInterface().getPainData(url, query).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) TaskStatus.FAILED.name
            else {
                File(context.filesDir, "$key.json").writeText(body.toString())
                TaskStatus.FINISHED.name
            }
        } catch (e: Exception) {
            TaskStatus.FAILED.name
        }
    }
}
