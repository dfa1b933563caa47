/*
 * Sends a user's rating and comment to the API, together with the user token and a server id. The
 * server id is read from a shared IntRef at send time, so the value current at submission is the
 * one posted. Suppressing DEPRECATION_ERROR lets the file call the older static OkHttp factories.
 */
@file:Suppress("DEPRECATION_ERROR")
package org.welvoria.school.mvvm.ui.activity.main

import android.content.Context
import android.util.Log
import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.utils.DialogRatingBar
import org.welvoria.school.mvvm.util.Utils

internal class MainActivityShowRateDialog(
    private val activity: MainActivity,
    private val serverId: Ref.IntRef
) : DialogRatingBar.RateDialogInterface {

    override fun sendRate(comment: String, rate: Int) {
        Log.e("Comment", comment)
        try {
            val apiInterface = ApiService.apiInterface
            // The token is derived from the stored mobile value and the app key.
            val mobile = Utils.instance
                .getuserToken(getMobile(MApp.applicationContext() as Context), MApp.dataParser.getAppKey())
            // Each field is wrapped as a text/plain body; for example, a rate of 4 is sent as the
            // text "4".
            val serverId = RequestBody.create(MediaType.parse("text/plain"), serverId.element.toString())
            val comment = RequestBody.create(MediaType.parse("text/plain"), comment)
            val rate = RequestBody.create(MediaType.parse("text/plain"), rate.toString())
            // Any exception thrown while building or enqueueing the request is swallowed by the
            // empty catch block.
            apiInterface.setRate(mobile, serverId, comment, rate)
                .enqueue(MainActivityShowRateDialogCallback(this))
        } catch (ignored: Exception) {
        }

    }
}
