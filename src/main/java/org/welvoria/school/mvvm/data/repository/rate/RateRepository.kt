/*
 * Stores rate rows locally and reads them back by rate id, and sends the user's rating or a call
 * rating to the server. setRate sends the rate id, comment and value as three plain-text request
 * bodies.
 */
package org.welvoria.school.mvvm.data.repository.rate

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.local.rate.CallRate
import org.welvoria.school.mvvm.data.models.remote.response.base.BaseResponses
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.repository.BaseRepository
import retrofit2.Response

/** The rates the server pushes (SignalR), kept for the rate bars, and the ratings the user sends. */
class RateRepository(val context: Context, db: AppDatabase) : BaseRepository(db) {

    suspend fun insertRate(rate: Rate) = db.rateDao.insertRate(rate)

    fun getRateInfo(rateId: String) = db.rateDao.getRateInfo(rateId)

    /**
     * The float value is sent as its string form, e.g. 4.5f becomes "4.5".
     */
    suspend fun setRate(rate: Rate): Response<BaseResponses> = RetrofitInstance.api.setRate(
        text(rate.rateId), text(rate.comment), text(rate.rateValue.toString())
    )

    suspend fun setCallRate(callRate: CallRate): Response<BaseResponses> = RetrofitInstance.api.setCallRate(callRate)

    /**
     * Wraps a string as a text/plain request body.
     */
    private fun text(value: String) = value.toRequestBody("text/plain".toMediaType())
}
