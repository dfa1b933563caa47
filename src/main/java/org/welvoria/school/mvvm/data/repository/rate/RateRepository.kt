package org.welvoria.school.mvvm.data.repository.rate

import android.content.Context
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.repository.BaseRepository

/** The rates the server pushes (SignalR), kept for the rate bars. */
class RateRepository(val context: Context, db: AppDatabase) : BaseRepository(db) {

    suspend fun insertRate(rate: Rate) = db.rateDao.insertRate(rate)

    fun getRateInfo(rateId: String) = db.rateDao.getRateInfo(rateId)
}
