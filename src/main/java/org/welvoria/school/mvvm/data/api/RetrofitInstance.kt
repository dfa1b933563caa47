/*
 * Builds one shared Retrofit client and API proxy, both created lazily in the companion object.
 * The timeout fields are plain mutable values that are read only when the lazy retrofit is first
 * built. So setCallOutTime and setTimeOut change the client only if they run before the first
 * access to retrofit or api. Each request gets a no-cache header and then passes through
 * AuthInterceptor, and response bodies are parsed by a lenient Gson with HTML escaping turned off.
 */
package org.welvoria.school.mvvm.data.api

import com.google.gson.GsonBuilder
import com.google.gson.Strictness
import java.net.ProxySelector
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.welvoria.school.v2.data.remote.AuthInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitInstance {
    companion object {
        /**
         * Applied in minutes rather than seconds, so the default gives a forty-minute overall
         * limit; OkHttp treats zero as no limit.
         */
        private var callTimeOut = 40.toLong()
        private var connectTimeOut = 20.toLong()
        private var readTimeOut = 10.toLong()
        private var writeTimeOut = 10.toLong()

        /**
         * The builder runs once, on first access, and takes the timeouts and getURL() as they are
         * at that moment; later changes to the fields never rebuild this client.
         */
        internal val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .client(
                    OkHttpClient().newBuilder()
                        .connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                        .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
                        .readTimeout(readTimeOut, TimeUnit.SECONDS)
                        .callTimeout(callTimeOut, TimeUnit.MINUTES)
                        .proxySelector(ProxySelector.getDefault())
                        .cache(null)
                        .proxyAuthenticator { _, response: Response ->
                            response.request.newBuilder()
                                .header("Proxy-Authorization", Credentials.basic("", ""))
                                .build()
                        }
                        .addInterceptor(Interceptor { chain ->
                            val request = chain.request()
                            // The request is rebuilt with the same method and body, and addHeader
                            // appends rather than replaces, so a cache-control header already on
                            // the request stays alongside this one.
                            val headers = request
                                .newBuilder()
                                .addHeader("cache-control", "no-cache")
                                .method(request.method, request.body)
                                .build()
                            // Interceptors run in the order added, so AuthInterceptor receives the
                            // request that already carries the cache-control header.
                            return@Interceptor chain.proceed(headers)
                        })
                        .addInterceptor(AuthInterceptor())
                        .build()
                )
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .setStrictness(Strictness.LENIENT)
                            .setLenient()
                            .disableHtmlEscaping()
                            .create()
                    )
                )
                .baseUrl(getURL())
                .build()
        }

        /**
         * Reading api forces the retrofit build, which fixes the timeout values at that point.
         */
        val api: AppOnAPI by lazy { retrofit.create(AppOnAPI::class.java) }

        /**
         * Null and false both leave the value unchanged, and nothing here restores 40 once it has
         * been set to 0.
         */
        fun setCallOutTime(isUploading: Boolean?): Companion {
            // uploads run without an overall call timeout
            if (isUploading != null && isUploading) callTimeOut = 0
            return this
        }

        /**
         * The default argument is the current value, so a call with no argument changes nothing;
         * apply returns the companion so calls can be chained.
         */
        fun setTimeOut(timeOut: Long = connectTimeOut) = apply {
            connectTimeOut = timeOut
        }
    }
}
