/*
 * Rebuilds each outgoing OkHttp request with JSON accept and content-type headers, plus deviceId,
 * appId and token headers, then passes it down the chain.
 */
package org.welvoria.school.v2.data.remote

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.util.Utils

class AuthInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is computed anew for every request by encrypting with the app key and the
        // stored mobile value. A change to either applies on the next call.
        val token = Utils.getInstance().encrypt(MApp.dataParser.getAppKey(), (MApp.applicationContext() as Context).getMobile())
        var request = chain.request()
        // addHeader appends rather than replaces, so a header already on the request is kept
        // alongside the new one.
        request = request
            .newBuilder()
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type", "application/json")
            .addHeader("deviceId", Utils.getInstance().deviceID)
            .addHeader("appId", AppSchema.instance.appId)
            .addHeader("token", token)
            .build()
        return chain.proceed(request)
    }
}
