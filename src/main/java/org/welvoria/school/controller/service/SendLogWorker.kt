package org.welvoria.school.controller.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.LogTiles

/** Writes one queued log entry (see initSendLogWorker) to the local log table. */
class SendLogWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val dao = MApp.database?.logDao ?: return Result.retry()
        val log = LogTiles()
        log.tileId = inputData.getInt(TILE_ID, 0)
        log.type = inputData.getString(TYPE) + "/" + inputData.getString(POSITION) +
                (inputData.getString(DATA)?.takeIf { it.isNotEmpty() }?.let { "/$it" } ?: "")
        runBlocking { dao.insert(log) }
        return Result.success()
    }

    companion object {
        const val TILE_ID = "tileId"
        const val TYPE = "type"
        const val POSITION = "position"
        const val DATA = "data"
    }
}
