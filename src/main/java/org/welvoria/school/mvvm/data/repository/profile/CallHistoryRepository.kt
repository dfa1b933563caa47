/*
 * Forwards the call-history screen's reads and writes to the call-history DAO; getAll is live with
 * the highest id first, and insert replaces a row with the same key.
 */
package org.welvoria.school.mvvm.data.repository.profile

import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.repository.BaseRepository

class CallHistoryRepository(db: AppDatabase) : BaseRepository(db) {

    fun getAll() = db.callHistoryDao.getAllCallHistory()

    suspend fun deleteCallHistory(callHistory: CallHistory) = db.callHistoryDao.deleteCallHistory(callHistory)

    suspend fun insertToCallHistory(callHistory: CallHistory) = db.callHistoryDao.insertCallHistory(callHistory)
}
